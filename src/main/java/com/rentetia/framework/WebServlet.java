/*
 * Gates every request on a UserSession stored in the HTTP session under "userSession" before
 * running the subclass's action with the Velocity context. fillContext first looks up that session
 * object; when none exists and Properties.develop is positive, it signs in the user with that oid
 * and stores a new UserSession. The SignOn servlet, or any request that has a session, then
 * reaches action(). Otherwise the servlet's name and query string go into the session and the
 * browser is redirected to SignOn. getTemplate maps the servlet path to a template name.
 */
package com.rentetia.framework;

import com.rentetia.model.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.Template;
import org.apache.velocity.context.Context;
import org.apache.velocity.tools.view.VelocityLayoutServlet;

public abstract class WebServlet extends VelocityLayoutServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Subclasses fill the context here; session may be null only when this servlet is SignOn.
     */
    protected abstract void action(Context context,
            HttpServletRequest request, UserSession session);

    @Override
    protected void fillContext(Context context, HttpServletRequest request) {
        System.out.println ("Path Info of the request =" 
                + request.getRequestURI());
        HttpSession session = request.getSession();
        UserSession userSession = (UserSession)session
            .getAttribute("userSession");
        // get user profile for testing
        if (userSession == null && Properties.develop > 0) {
            User userDB = User.load(Properties.develop);
            if (userDB != null) {
                String requestAddr = request.getRequestURL().toString();
                // The base address is the request URL cut just before the servlet path: for a URL
                // ending in "/Report" with servlet path "/Report", everything before "/Report" is
                // kept.
                int index = requestAddr.indexOf(request.getServletPath());
                if (index > 0) {
                    requestAddr = requestAddr.substring(0, index);
	                userSession = new UserSession(userDB,
	                        Properties.year, requestAddr);
	                session.setAttribute("userSession", userSession);
                }
            }
        }
        String servletName = getServletName();
        // SignOn must run without a session, or nobody could sign in.
        if (servletName.equals("SignOn") || userSession != null) {
            if (userSession != null) { 
                context.put("signonYear", userSession.getYear());
            }
            action(context, request, userSession);
        } else {
            // These two attributes let SignOn send the user back to the page and parameters first
            // requested.
            session.setAttribute("servletName", servletName);
            session.setAttribute("parms", request.getQueryString());
            // redirect to signon and come back here if validated
            HttpServletResponse response = (HttpServletResponse)
                context.get("response");
            try {
                response.sendRedirect("SignOn");
            } catch (Exception e) {
                System.out.println (e);
            }
       }
    }

    protected Template getTemplate(HttpServletRequest request,
            HttpServletResponse response) {
        // Drops the leading slash, so the path "/Report" gives the template "Report.html", while a
        // path ending in ".vm" is resolved by the view's default lookup.
        String action = request.getServletPath().substring(1);
        if (action.endsWith(".vm")) {
            return getVelocityView().getTemplate(request, response);
        } else {
            return getVelocityView().getTemplate(action+".html");
        }
    }
}
