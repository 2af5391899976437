/*
 * Turns a Spring MVC controller class into an ApiDesc by reflection. parse walks the public
 * methods, resolves each mapping annotation to a url and HTTP method, and builds one ApiItemDesc
 * per mapped method. Composed annotations such as GetMapping are converted into a RequestMapping
 * proxy first, so one code path reads every mapping. createParams then describes each parameter:
 * framework-supplied arguments are dropped, plain POJOs bound from request parameters are
 * flattened into one entry per field, and every other parameter takes its request type, required
 * flag and name from its annotation.
 */
package com.valdanix.tool.autotest.core;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.valdanix.tool.autotest.api.ApiDesc;
import com.valdanix.tool.autotest.api.ApiItemDesc;
import com.valdanix.tool.autotest.api.ParamDesc;
import com.valdanix.tool.autotest.constant.ParamRequestType;
import com.valdanix.tool.autotest.constant.ParamRequiredType;
import com.valdanix.tool.autotest.model.FieldModel;
import com.valdanix.tool.autotest.util.ControllerParserUtil;
import com.valdanix.tool.autotest.util.ReflectionUtil;
import com.valdanix.tool.autotest.util.RequestMappingUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Errors;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * controller解析器
 */
@Component
public class ControllerParser {
	
	private static final Logger log = LoggerFactory.getLogger(ControllerParser.class);
	
	private static String URL_SPLIT = "/";

	/**
	 * Returns null for classes ControllerParserUtil does not accept as controllers, so callers
	 * must check the result.
	 */
	public ApiDesc parse(Class clazz) {
		if (!ControllerParserUtil.isController(clazz)) {
			return null;
		}
		String baseUrl = ControllerParserUtil.getBaseUrl(clazz);
		// getMethods returns only public methods, inherited ones included; those declared by
		// Object are skipped below.
		Method[] methods = clazz.getMethods();
		ApiDesc apiDesc = ApiDesc.builder().controllerName(clazz.getSimpleName()).apiItems(new HashMap<>()).build();

		for (Method method : methods) {
			if (ReflectionUtils.isObjectMethod(method)) {
				continue;
			}
			
			RequestMapping requestMapping = getMappingAnnotation(method);
			if (requestMapping == null) {
				continue;
			}
			
			String mappingUrl = RequestMappingUtil.getMappingUrl(requestMapping);
			String httpMethod = RequestMappingUtil.getHttpMethods(requestMapping);
			String url = concatUrls(baseUrl, mappingUrl);
			
			String returnType = method.getReturnType().getSimpleName();
			// The mapping's name attribute becomes the description, and the return type is kept by
			// simple name of the erased class, so generic arguments do not appear.
			ApiItemDesc apiItemDesc = ApiItemDesc.builder().url(url).description(requestMapping.name()).requestMethod(httpMethod).functionName(method.getName()).returnType(returnType).build();
			
			List<ParamDesc> paramDescs = createParams(method);
			apiItemDesc.setParamDescs(paramDescs);
			
			// Items are keyed by url and HTTP method, the same pair ApiExcelManager uses to match
			// excel rows.
			apiDesc.putApiItem(url, httpMethod, apiItemDesc);
		}
		
		return apiDesc;
	}

	/**
	 * 根据方法中的信息创建参数
	 * @param method
	 * @return
	 */
	private List<ParamDesc> createParams(Method method) {
		Class[] parameterTypes = method.getParameterTypes();
		List<String> paramNames = getParamNames(method);
		Annotation[][] annotations = method.getParameterAnnotations();
		
		List<ParamDesc> paramDescs = new ArrayList<>();

		// Index i addresses parameterTypes, paramNames and annotations together, so skipping a
		// parameter with continue keeps the three aligned.
		for (int i = 0; i < parameterTypes.length; i++) {
			// Arguments the framework supplies itself, such as servlet request and response,
			// streams, binding results and the URI builder, are not client inputs and are left
			// out.
			if (HttpServletRequest.class.isAssignableFrom(parameterTypes[i])
					|| HttpServletResponse.class.isAssignableFrom(parameterTypes[i])
					|| InputStream.class.isAssignableFrom(parameterTypes[i])
					|| OutputStream.class.isAssignableFrom(parameterTypes[i])
					|| BindingResult.class.isAssignableFrom(parameterTypes[i])
					|| Errors.class.isAssignableFrom(parameterTypes[i])
					|| UriComponentsBuilder.class.isAssignableFrom(parameterTypes[i])) {
				continue;
			}
		
			
			Class paramType = parameterTypes[i];
			// A POJO with no annotation, or with RequestParam, is treated as bound from request
			// parameters, since isParamAnnotation only rejects PathVariable, RequestBody and
			// RequestHeader; each of its fields becomes an optional PARAM named after the field.
			if (isPojo(paramType) && isParamAnnotation(annotations[i])) {
				List<FieldModel> fields = ReflectionUtil.getAllFieldName(parameterTypes[i]);
				for (FieldModel field : fields) {
					ParamDesc paramDesc = ParamDesc.builder()
							.paramName(field.getFieldName())
							.paramType(getParamType(field.getType()))
							.requestType(ParamRequestType.PARAM.name())
							.required(ParamRequiredType.OPTIONAL.name())
							.build();
					paramDescs.add(paramDesc);
				}
			} else {
				String paramTypeName = getParamType(paramType);
				ParamDesc paramDesc = ParamDesc.builder().paramType(paramTypeName).build();
				// paramNames.get(i) is null when no debug information exists, and then only an
				// annotation name can supply the name.
				fillRequestTypeAndParamName(paramDesc, paramNames.get(i), annotations[i]);
				paramDescs.add(paramDesc);
			}
		}

		return paramDescs;
	}

	private boolean isPojo(Class parameterType) {
		return ReflectionUtil.isPojo(parameterType); 
	}

	/**
	 * An empty array returns true, so an unannotated parameter counts as a request parameter.
	 */
	private boolean isParamAnnotation(Annotation[] annotations) {
		for (Annotation annotation : annotations) {
			if (annotation instanceof PathVariable ||
					annotation instanceof RequestBody ||
					annotation instanceof RequestHeader) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 补充参数请求类型，参数名称
	 * @param paramDesc
	 * @param paramName
	 * @param annotations
	 */
	private void fillRequestTypeAndParamName(ParamDesc paramDesc, String paramName, Annotation[] annotations) {
		// Defaults: an unannotated parameter is an optional PARAM named after its Java parameter.
		paramDesc.setParamName(paramName);
		paramDesc.setRequestType(ParamRequestType.PARAM.name());
		paramDesc.setRequired(ParamRequiredType.OPTIONAL.name());
		
		String pName = null;
		for (Annotation annotation : annotations) {
			// PathVariable, RequestBody and RequestHeader end the scan at once; RequestParam does
			// not, so one of those three appearing later on the same parameter overrides it.
			if (annotation instanceof PathVariable) {
				paramDesc.setRequestType(ParamRequestType.PATH.name());
				PathVariable pathVariable = (PathVariable) annotation;
				updateRequired(paramDesc, pathVariable.required());
				// value is preferred, and name is used only when value is empty; for example,
				// @PathVariable(name = "id") yields id.
				pName = StringUtils.isEmpty(pathVariable.value()) ? pathVariable.name() : pathVariable.value();
				break;
			} else if (annotation instanceof RequestBody) {
				RequestBody requestBody = (RequestBody) annotation;
				paramDesc.setRequestType(ParamRequestType.BODY.name());
				// RequestBody has no name attribute, so a body parameter keeps its Java parameter
				// name.
				updateRequired(paramDesc, requestBody.required());
				break;
			} else if (annotation instanceof RequestHeader) {
				paramDesc.setRequestType(ParamRequestType.HEAD.name());
				RequestHeader requestHeader = (RequestHeader) annotation;
				updateRequired(paramDesc, requestHeader.required());
				pName = StringUtils.isEmpty(requestHeader.value()) ? requestHeader.name() : requestHeader.value();
				break;
			} else if (annotation instanceof RequestParam) {
				paramDesc.setRequestType(ParamRequestType.PARAM.name());
				RequestParam requestParam = (RequestParam) annotation;
				updateRequired(paramDesc, requestParam.required());
				pName = StringUtils.isEmpty(requestParam.value()) ? requestParam.name() : requestParam.value();
			}
		}
		
		// An empty annotation name leaves the Java parameter name in place.
		if (!StringUtils.isEmpty(pName)) {
			paramDesc.setParamName(pName);
		}
	}

	/**
	 * 更新参数是否为必填
	 * @param paramDesc
	 * @param required
	 */
	private void updateRequired(ParamDesc paramDesc, boolean required) {
		paramDesc.setRequired(required ? ParamRequiredType.REQUIRED.name() : ParamRequiredType.OPTIONAL.name());
	}

	/**
	 * 获取类型名称
	 * @param parameterType
	 * @return
	 */
	private String getParamType(Class parameterType) {
		// getName gives the fully qualified name, for example java.lang.Long, or
		// [Ljava.lang.String; for a String array.
		return parameterType.getName();
	}

	/**
	 *	 获取参数的名称
	 * @param method
	 * @return
	 */
	private List<String> getParamNames(Method method) {
		LocalVariableTableParameterNameDiscoverer discoverer = new LocalVariableTableParameterNameDiscoverer();
		String[] params = discoverer.getParameterNames(method);
		// The discoverer returns null when no debug information is available; the names are then
		// null and only annotations name the parameters.
		return Lists.newArrayList(params == null ? new String[method.getParameterCount()] : params);
	}
	
	/**
	 * 将两段路径拼接起来
	 * @param baseUrl 
	 * @param mappingUrl
	 * @return
	 */
	private String concatUrls(String baseUrl, String mappingUrl) {
		// Only one slash is trimmed on each side. Example: base /user/ and mapping /list become
		// /user and list, joined to /user/list; an empty base with /list gives /list.
		if (baseUrl.endsWith(URL_SPLIT)) {
			baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
		}
		if (mappingUrl.startsWith(URL_SPLIT)) {
			mappingUrl = mappingUrl.substring(1, mappingUrl.length());
		}
		return Joiner.on(URL_SPLIT).join(baseUrl, mappingUrl);
	}

	/**
	 * 获取requestMapping注解
	 * @param method
	 * @return
	 */
	private RequestMapping getMappingAnnotation(Method method) {
		// The first mapping annotation found on the method decides; a method without one is not an
		// API item.
		Annotation[] annotations = method.getAnnotations();
		for (Annotation annotation : annotations) {
			if (annotation instanceof RequestMapping) {
				return (RequestMapping) annotation;
			} else if (annotation instanceof GetMapping
					|| annotation instanceof PostMapping
					|| annotation instanceof PutMapping
					|| annotation instanceof DeleteMapping
					|| annotation instanceof PatchMapping) {
				// Composed annotations such as GetMapping carry a RequestMapping meta-annotation
				// that holds the HTTP method. Its attributes serve as defaults, and the composed
				// annotation's own attributes, such as path and value, are copied over them.
				RequestMapping requestMapping = annotation.annotationType().getAnnotation(RequestMapping.class);
				Map<String, Object> sourceAttributes = AnnotationUtils.getAnnotationAttributes(annotation);
				Map<String, Object> targetAttributes = AnnotationUtils.getAnnotationAttributes(requestMapping);
				copyAttributes(sourceAttributes, targetAttributes);
				
				// The proxy, backed by the merged attribute map, is typed as RequestMapping so
				// RequestMappingUtil reads both kinds of mapping the same way.
				InvocationHandler invocationHandler = new AnnotationInvocationHandler(RequestMapping.class, targetAttributes);

				return (RequestMapping) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
						new Class[] { RequestMapping.class }, invocationHandler);
			}
		}

		return null;
	}
	
	
	/**
	 * 从sourceAttributes中拷贝属性到targetAttributes中
	 * @param sourceAttributes
	 * @param targetAttributes
	 */
	private void copyAttributes(Map<String, Object> sourceAttributes, Map<String, Object> targetAttributes) {
		// A key present in both maps takes the source value; keys only in the target remain.
		for (String key : sourceAttributes.keySet()) {
			targetAttributes.put(key, sourceAttributes.get(key));
		}
	}
    

}
