<%-- Stand-in for the bamboo webapp, which is not fetched: a page computed from the request. --%>
<% int sum = 0; for (int i = 1; i <= 10; i++) { sum += i; } %>
Bamboo stand-in at <%= request.getContextPath() %>: 1 + ... + 10 = <%= sum %>, served by <%= application.getServerInfo() %>
