package com.gartetro.battery.star.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One country, province or city. children maps this area's own name to the areas under it, and
 * starts empty, so an area without sub-areas reports a size of 0.
 */
public class AreaBean implements Serializable {

	/**
	 * Kept at 1 so serialized areas stay readable while fields are only added.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String pid;
	private String text;
	/**
	 * Insertion-ordered, so keys iterate in the order they were put; setChildren replaces the map
	 * rather than merging into it.
	 */
	private LinkedHashMap<String, List<AreaBean>> children = new LinkedHashMap<String, List<AreaBean>>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public LinkedHashMap<String, List<AreaBean>> getChildren() {
		return children;
	}

	public void setChildren(LinkedHashMap<String, List<AreaBean>> children) {
		this.children = children;
	}
}
