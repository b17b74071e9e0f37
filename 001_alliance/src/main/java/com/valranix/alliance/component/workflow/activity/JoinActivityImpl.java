package com.valranix.alliance.component.workflow.activity;

/**
 * Enter that recombines parallel tracks: each waits, and the last to arrive goes on (AND).
 */
public class JoinActivityImpl extends EnterActivityImpl
{
	static final long serialVersionUID = 5903355950049727442L;
}
