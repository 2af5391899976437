#!/usr/bin/env bash
# Starts svnserve on 127.0.0.1 with a repository "autotest" that the user and password of
# application.properties may write.
# Usage: example/svn-server.sh [folder]   (a temporary folder when none is given)
set -euo pipefail
props="$(dirname "$0")/src/main/resources/application.properties"
user=$(sed -n 's/^vortex.autotest.svn.username=//p' "$props")
password=$(sed -n 's/^vortex.autotest.svn.password=//p' "$props")
if ! command -v svnserve >/dev/null; then
    apt-get update -qq && apt-get install -y -qq subversion
fi
root="${1:-$(mktemp -d)}"
mkdir -p "$root"
if [ ! -d "$root/autotest" ]; then
    svnadmin create "$root/autotest"
fi
cat > "$root/autotest/conf/svnserve.conf" <<CONF
[general]
anon-access = none
auth-access = write
password-db = passwd
realm = autotest
CONF
cat > "$root/autotest/conf/passwd" <<CONF
[users]
$user = $password
CONF
svnserve -d --listen-host 127.0.0.1 -r "$root"
echo "svnserve serves svn://127.0.0.1/autotest from $root"
