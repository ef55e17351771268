/*
 * Holds one public, mutable text string, set at construction.
 */
package com.gartetro.battery.star.util;

public class FaceText
{

	public String	text;

	public FaceText(String text)
	{
		this.text = text;
	}

}
