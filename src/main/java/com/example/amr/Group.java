/*
 * Holds a talk group's numeric id and display name, both fixed at construction with no setters.
 */
package com.example.amr;

/**
 * 对讲群组
 */
public class Group
{

	private int id;
	private String name;

	public Group(int groupid, String name)
	{
		this.id = groupid;
		this.name = name;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
