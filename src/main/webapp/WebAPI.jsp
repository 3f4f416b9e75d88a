<%@ page contentType="application/json;charset=UTF-8" import="org.json.JSONObject" %><%-- The page
     WebApiRequestRedirection forwards to: it hands the client the values it is given, with which the
     client calls /servlet/GetWebApiRequest (WebAPIid) and /servlet/ValidateWebApiSession. --%><%
	JSONObject values = new JSONObject();
	values.put("WebAPIid", request.getParameter("WebAPIid"));
	values.put("ClientRequestTime", request.getParameter("ClientRequestTime"));
	values.put("ClientIP", request.getParameter("ClientIP"));
	values.put("OD_UID", request.getParameter("OD_UID"));
	values.put("FolderId", request.getParameter("FolderId"));
	values.put("token", request.getParameter("token"));
%><%= values.toString() %>
