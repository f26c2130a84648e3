<%-- Stand-in for the confluence webapp, which is not fetched: shows its database and home. --%>
<%@ page import="java.sql.*,javax.naming.InitialContext,javax.sql.DataSource" %>
<%
    DataSource dataSource = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/confluence");
    Connection connection = dataSource.getConnection();
    ResultSet result = connection.createStatement().executeQuery("select current_user, current_database()");
    result.next();
%>
Confluence stand-in at <%= request.getContextPath() %>: <%= result.getString(1) %>@<%= result.getString(2) %>,
home <%= System.getProperty("confluence.home") %>, database type <%= System.getProperty("confluence.db.type") %>
<% connection.close(); %>
