/*
 * Public-field data holder for one buyer activity entry, with every value kept as text.
 */
package com.ralnolin.android.entities;

/**
 * 买手动态
 */
public class Action extends BaseObject {

	private static final long serialVersionUID = 1L;

	public String HeadStr;
	public String FLoginName;
	public String Time;
	public String FansNum;
	public String WhereToBuy;
}
