/*
 * Holds a dependency group's build variable name and whether that group is included only
 * conditionally.
 */
package com.ralvelor.s32ds.ext.cdt.core.makefilegenerator;

public class GnuDependencyGroupInfo {

	String groupBuildVar;
	boolean conditionallyInclude;

	public GnuDependencyGroupInfo(String groupName, boolean bConditionallyInclude) {
		this.groupBuildVar = groupName;
		this.conditionallyInclude = bConditionallyInclude;
	}
}
