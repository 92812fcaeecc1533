/*
 * Handles one page request with the caller's UserSession: Save or Delete in the action parameter
 * changes a row first, and the year's list is filled afterwards in every case. Save keeps the row
 * only when edit returns no messages; Delete builds a row holding just the OID and ignores whether
 * anything was deleted.
 */
package com.rentetia.servlet;

import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.AttributeBase;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * The AttributeBase page: lists the signed-on year's rows, or one school's when the query string
 * asks for it, saves a row from its form once edit() finds nothing, and deletes a row.
 */
public class AttributeBaseServlet extends WebServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void action(Context context, HttpServletRequest request, UserSession session) {
        String action = request.getParameter("action");
        if ("Save".equals(action)) {
            AttributeBase row = AttributeBase.loadFromRequest(request);
            ErrorList errors = row.edit();
            if (errors.isEmpty()) {
                row.save();
            } else {
                // Shown again with what was entered and every message.
                context.put("row", row);
                context.put("errors", errors);
            }
        } else if ("Delete".equals(action)) {
            AttributeBase row = new AttributeBase();
            row.setOID(request.getParameter("oid"));
            row.delete();
        }
        String school = request.getParameter("school");
        // The school filter applies only to a plain visit: after Save or Delete the school
        // parameter is the row's own field, so the whole year is listed. ifInteger also keeps
        // Integer.valueOf from throwing on "x" or a missing school.
        if (action == null && EditHelper.ifInteger(school)) {
            context.put("school", school);
            context.put("rows", AttributeBase.loadAllAttributeBases(session.getYear(),
                Integer.valueOf(school)));
        } else {
            context.put("rows", AttributeBase.loadAllAttributeBases(session.getYear()));
        }
    }
}
