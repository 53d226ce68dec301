package com.grid.datacenter.model;

import java.io.Serializable;

/**
 * The answer of a query: whether it ran through, a message and its data.
 */
public class Result<T> implements Serializable {
	private boolean success;
	private String message;
	private T data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

}
