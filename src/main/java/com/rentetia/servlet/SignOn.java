/*
 * Shows the sign-on form with a default year until a userId is posted, then checks the user id and
 * password, stores a UserSession in the HTTP session and redirects. A wrong pair leaves a message
 * and the typed user id in the context so the form can show them.
 */
package com.rentetia.servlet;

import com.rentetia.framework.Properties;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.context.Context;

/**
 * Signs a user on for a year, then sends them back to the page and query string that WebServlet
 * kept in the session, or to AttributeBase when none was kept.
 */
public class SignOn extends WebServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void action(Context context, HttpServletRequest request, UserSession userSession) {
        String userId = request.getParameter("userId");
        String year = request.getParameter("year");
        context.put("year", year == null ? Properties.year : year);
        if (userId == null) {
            return;
        }
        context.put("userId", userId);
        User user = User.load(userId, request.getParameter("password"));
        if (user == null) {
            context.put("message", "User id or password is not right.");
            return;
        }
        // The scheme, host and context path, as WebServlet works it out.
        String requestAddr = request.getRequestURL().toString();
        requestAddr = requestAddr.substring(0, requestAddr.indexOf(request.getServletPath()));
        HttpSession session = request.getSession();
        session.setAttribute("userSession", new UserSession(user, year, requestAddr));
        String servletName = (String) session.getAttribute("servletName");
        String parms = (String) session.getAttribute("parms");
        HttpServletResponse response = (HttpServletResponse) context.get("response");
        try {
            // The redirect is relative, so "AttributeBase?school=5" resolves against SignOn's own
            // address; a failed redirect is only printed.
            response.sendRedirect((servletName == null ? "AttributeBase" : servletName)
                + (parms == null ? "" : "?" + parms));
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
