/*
 * Mutable holder for one batch result: a status code, two text fields and a list of child results
 * of the same type, so a result can form a tree.
 */
package com.download.advance;

import java.util.List;

public class BatchResponseJsonDeserializerResult {
	private int resultStatus;
	private String individul;
	private String memo;
	/**
	 * Stays null until set, so code walking the tree must check it.
	 */
	private List<BatchResponseJsonDeserializerResult> subResult;

	public String getIndividul() {
		return individul;
	}

	public String getMemo() {
		return memo;
	}

	public int getResultStatus() {
		return resultStatus;
	}

	public List<BatchResponseJsonDeserializerResult> getSubResult() {
		return subResult;
	}

	public void setIndividul(String individul) {
		this.individul = individul;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setResultStatus(int resultStatus) {
		this.resultStatus = resultStatus;
	}

	public void setSubResult(List<BatchResponseJsonDeserializerResult> subResult) {
		this.subResult = subResult;
	}
}
