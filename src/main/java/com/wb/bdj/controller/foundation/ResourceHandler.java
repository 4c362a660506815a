/*
 * DAVIC resource client that gives up resources whenever asked.
 */
package com.wb.bdj.controller.foundation;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;

public class ResourceHandler implements ResourceClient {
	/**
	 * Returning true agrees to every release request.
	 */
	public boolean requestRelease(ResourceProxy proxy, Object requestData) {
		return true;
	}

	public void release(ResourceProxy proxy) {
	}

	public void notifyRelease(ResourceProxy proxy) {
	}
}
