package com.valranix.alliance.component.workflow.activity;

/**
 * Enter that recombines the tracks of a fork by taking the first to arrive (OR); the later ones
 * end here. A single track passes.
 */
public class MergeActivityImpl extends EnterActivityImpl
{
	static final long serialVersionUID = 2306906407347413342L;

	protected void performActivity() throws Exception
	{
		arrive(false);
	}
}
