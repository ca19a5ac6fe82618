public class Request {
	
	boolean write;		//Type of request
	String request;		//String with request message
	String objtype;
	Object obj;			//Object for this request used for retrys
	int retrys;			//Number of retrys left
	int typelen;
	boolean repeat;
	boolean success;	//Was request successfuly completed?
	
	/**
	 * The message string goes to request and the retry object to obj. repeat starts true and
	 * success starts false.
	 */
	Request(boolean wr, String x, String otype, Object y, int rtr){
		write = wr;
		objtype = otype;
		request = x;
		obj = y;
		retrys = rtr;
		repeat = true;
		success = false;
	}

}
