/*
 * Adds nothing to Template; passes the context and root through unchanged.
 */
package com.cydelor.stamp;

import android.content.Context;

public class TemplateEncrypt extends Template {
	
	public TemplateEncrypt(Context context, String root) {
		super(context, root);
	}
}
