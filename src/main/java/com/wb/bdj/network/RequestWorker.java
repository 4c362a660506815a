package com.wb.bdj.network;

import com.wb.xml.HttpResponse;

/**
 * Asynchronous network request processing. A long-running request that talks to the network
 * is run in this separate worker thread, and its result is handed back through a Response object.
 * 
 */
class RequestWorker extends Thread
{
	// Concurrent-access values
	private boolean ready     = true;
	private boolean pending  = false;
	
	/**
	 * The request description. Can only be updated when ready==true.
	 */
	private String url, body;

    /**
     * Holds the response information. This object can only be modified by the worker thread after a request has been submitted and before done is set to true.
     */
	private Response response;
	
	/**
	 * @param _url
	 * @param _body
	 * @param _response
	 * @return false if the worker is busy with another request
	 */
	synchronized boolean submit(String _url, String _body, Response _response)
	{
		if (!ready || pending)
		{
			try
			{
				// Waits once, for at most 20 s. wait releases the lock so the worker can finish.
				// An interrupt is swallowed, and the state is re-checked below.
				wait(20000);
			}
			catch (InterruptedException e)
			{
			}
		}
		// the worker may have become ready while we waited
		if (ready && !pending)
		{
			this.url = _url;
			this.body = _body;
			this.response = _response;
			pending = true;
			// Wakes the worker in run. Any other waiting submitter also wakes, finds pending set
			// and returns false.
			notifyAll();
			return true;
		}
		else
		    return false;
	}
	
	public void run()
	{
		while (true)
		{
			// Wait until request pending
			synchronized(this)
			{
				while (!pending)
				{
					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
						// We've been interrupted. Quit.
						return;
					}
				}
				
				// We've got a pending request and we have the lock. Mark worker as busy.
				ready = false;
			}
			
			// Process the request
			try
			{
				// The network call runs without this lock held. Submitters can still enter, but
				// they see ready as false.
				response.result = NetworkClient.xmlCallInThread(url, body, null);
				response.error = null;
			}
			catch (Exception e)
			{
				// Remember the exception so it can be handed to the caller
				response.result = null;
				response.error  = e;
			}
			
			// Mark the request done
			synchronized(response)
			{
				// done is set under the Response's own lock before notify, so a thread waiting on
				// that object cannot miss the signal.
				response.done = true;
				response.notify();
			}
			
			// We're ready to process another request (after we set ready, other callers may submit new requests).
			synchronized(this)
			{
				// Clearing pending and setting ready together lets one waiting submitter claim the
				// worker.
				pending = false;
				ready = true;
				notify();
			}
		}
	}
	
	static class Response
	{
		HttpResponse result;
		Exception    error;
		boolean      done = false;
	}
}
