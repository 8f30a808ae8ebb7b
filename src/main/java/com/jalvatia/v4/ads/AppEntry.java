/*
 * Plain holder for one app's name, label, icon and package name.
 */
package com.jalvatia.v4.ads;

import android.graphics.drawable.Drawable;

//用来存放程序信息的一个对象
public class AppEntry{   
	public String name;
	public String label;
	public Drawable icon;
	public String packageName;
}
