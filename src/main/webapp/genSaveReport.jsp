<%-- The view that hands a saved report on to /servlet/genSaveReport: it puts the request's reportPath,
     fileFormat and fileNam (a report name of odadmingen) into the session and forwards. --%><%
	session.setAttribute("reportPath", request.getParameter("reportPath"));
	session.setAttribute("fileFormat", request.getParameter("fileFormat"));
	session.setAttribute("fileNam", request.getParameter("fileNam"));
%><jsp:forward page="/servlet/genSaveReport"/>
