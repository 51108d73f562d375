/*
 * A single process-wide Observable receives text messages through put, stamps each with the
 * sender's class name and the local time, and pushes it to its observers. Every put overload ends
 * in put(String, String), which keeps the latest text for getMessage and notifies observers on the
 * caller's thread while holding the instance lock. The constructor registers one observer that
 * prints messages to standard output, skipping two session-controller senders.
 */
package com.velvera.ipmi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;

public class MessageCenter extends Observable{
	String currentMessage;
	ArrayList history = new ArrayList();
	
	private static final MessageCenter instance = new MessageCenter();

	private MessageCenter(){
		this.addObserver(new SystemOutMessageObserver());
	}
	
	public static MessageCenter getInstance(){
		return instance;
	}
	
	/**
	 * The sender recorded is MessageCenter itself; a null msg throws on toString.
	 */
	synchronized public void put(Object msg){
		put(this,msg.toString());
	}
	
	/**
	 * The sender is named by c's runtime class, so c must not be null; a null msg is logged as the
	 * text null.
	 */
	synchronized public void put(Object c, Object msg){
		if(msg!=null){
			put(c.getClass().getName(),msg.toString());
		}else{
			put(c.getClass().getName(),"null");
		}
	}

	synchronized public void put(String c, String msg){
		currentMessage = msg;
		ClassMessage cm = new ClassMessage();
		cm.from = c;
		cm.content = msg;
		cm.time = getDateTime();
		// notifyObservers does nothing unless the changed flag is set, and it clears the flag, so
		// every put has to set it again.
		this.setChanged();
		notifyObservers(cm);
	}
	
	public String getMessage(){
		return currentMessage;
	}
	
	public String getDateTime(){
    	// Gives year/month/day, 24-hour time and an abbreviated weekday in the default locale.
    	SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss EEE");
    	return f.format(Calendar.getInstance().getTime());
	}
	
    public static String getSystemDateTime(){
    	GregorianCalendar cd1 = new GregorianCalendar(); 
    	
    	String dateTime = "";

    	int s_yy = cd1.get(Calendar.YEAR);  
    	dateTime = dateTime + s_yy + "/";
    	
    	// Calendar.MONTH is zero-based, hence the +1.
    	int s_mon=((cd1.get(Calendar.MONTH)+1));
    	
    	if(s_mon<10){
    		dateTime = dateTime + "0";
    	}
    	dateTime = dateTime + s_mon + "/";

    	int s_dd = ((cd1.get(Calendar.DAY_OF_MONTH)));
    	if(s_dd<10){
    		dateTime = dateTime + "0";
    	}    	
    	dateTime = dateTime + s_dd + " ";

    	int s_hh = cd1.get(Calendar.HOUR_OF_DAY);
    	if(s_hh<10){
    		dateTime = dateTime + "0";
    	}
    	
    	dateTime = dateTime + s_hh + ":";

    	int s_min = cd1.get(Calendar.MINUTE);
    	if(s_min<10){
    		dateTime = dateTime + "0";
    	}    
    	dateTime = dateTime + s_min + ":";

    	int s_ss = cd1.get(Calendar.SECOND);
    	if(s_ss<10){
    		dateTime = dateTime + "0";
    	}
    	dateTime = dateTime + s_ss + ".";
    	// Milliseconds are not zero-padded, so 7 ms ends in ".7" and 70 ms ends in ".70".
    	dateTime = dateTime + cd1.get(Calendar.MILLISECOND);
    	return dateTime;
    }
	
	public class ClassMessage{
		public String time;
		public String from;
		public String content;
		
		public String toString(){
			return "["+time+"]["+from+"]["+content+"]";			
		}
	}
	
	class SystemOutMessageObserver implements Observer{
		public void update(Observable o, Object arg) {
			// The cast holds because put(String, String) is the only place that notifies; skipping
			// goes by exact class-name strings, so renaming or moving those classes lets their
			// messages print.
			ClassMessage cm = (ClassMessage)arg; 
			//Do not display message from packets
			if(cm.from.equals("com.velvera.ipmi.RMCPSessionController")){
				return;
			}else if(cm.from.equals("com.velvera.ipmi.RMCPPlusSessionController")){
				return;
			}
			
			System.out.println(arg);
		}  
	}

	public static void main(String[] args) {
		MessageCenter.getInstance().put("this is a test");
	}
}
