/*
 * Reads the applet's launch parameters (proxy settings, target host, user id and password), builds
 * a SOLPanel with a ProxyConfig from them, and adds the panel to the applet. Each parameter read
 * is wrapped in its own try block, so a failing read leaves that field at its default and the
 * others still load. stop uses solPanel, so it relies on init having created it first.
 */
package com.velvera.ipmi.sol;

import com.velvera.ipmi.ProxyConfig;

import java.applet.Applet;
import java.awt.BorderLayout;

public class SOLApplet
    extends Applet {
  boolean isStandalone = false;
  BorderLayout borderLayout1 = new BorderLayout();
  boolean isEnableProxy; 
  String proxyIP ;
  int proxyPort ;  
  SOLPanel solPanel;
  String ip;
  String id;
  String password ;
  
  /**Get a parameter value*/
  public String getParameter(String key, String def) {
    // In standalone mode the value comes from a system property; otherwise the applet parameter is
    // used, falling back to def when it is absent.
    return isStandalone ? System.getProperty(key, def) :
        (getParameter(key) != null ? getParameter(key) : def);
  }

  /**Construct the applet*/
  public SOLApplet() {
  }

  /**Initialize the applet*/
  public void init() {
    try {      
  	  isEnableProxy = Boolean.valueOf(this.getParameter("isEnableProxy", "false")).booleanValue();    	 
  	} catch (Exception e) {
  	  e.printStackTrace();
  	}
	//get proxy
  	try {
	  proxyIP = this.getParameter("proxyIP", "");
  	} catch (Exception e) {
  	  e.printStackTrace();
  	}
  	try {
      // A non-numeric value throws NumberFormatException, which is caught, so proxyPort keeps its
      // field default of 0.
      proxyPort = Integer.parseInt(this.getParameter("proxyPort", "0"));
  	} catch (Exception e) {
  	  e.printStackTrace();
  	}
  	//get ip, username and password
  	try {
  		ip = this.getParameter("ip", "");
  		// An empty or missing ip falls back to the host the applet was loaded from.
  		if (ip.length() == 0) {
  			ip = getCodeBase().getHost();
  			System.out.println("ip = " + ip);
  		}
  	} catch (Exception e) {
  		e.printStackTrace();
  	}
  	try {
  		id = this.getParameter("id", "");
    } catch (Exception e) {
	  e.printStackTrace();
    }
    try {
        password = this.getParameter("password", "");
  	} catch (Exception e) {
  	  e.printStackTrace();
  	} 
  	
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }   
    solPanel = new SOLPanel();    
    solPanel.setIsApplet(true);  
    ProxyConfig proxyConfig = new ProxyConfig();
    proxyConfig.isProxyEnabled = isEnableProxy;
    proxyConfig.proxyIP = proxyIP;
    proxyConfig.proxyPort = proxyPort;    
    solPanel.setProxyConfig(proxyConfig);
    // With the proxy enabled, ip, id and password are read but not passed on, and the panel keeps
    // its login fields visible.
    if(!isEnableProxy) {
      solPanel.hideLoginInfoForApplet();
      solPanel.setIP(ip);
      solPanel.setUsername(id);
      solPanel.setPassword(password);    	
    } 
    this.add(solPanel);       
    
  }
  /**Start the applet*/
  public void start() {
	 System.out.println("call applet START");
     
  }
  /**Stop the applet*/
  public void stop() {
	 System.out.println("call applet STOP");
	 // An active session is ended through the stop button handler, which is given a null event.
	 if (solPanel.isSOLActivated) { 	    
	    solPanel.jStopButton_actionPerformed(null);	    	
	 }
  }
  /**Component initialization*/
  private void jbInit() throws Exception  {

  }

  /**Get Applet information*/
  public String getAppletInfo() {
    return "Applet Information";
  }

  /**Get parameter info*/
  public String[][] getParameterInfo() {
    String[][] pinfo =
    {
        {"isEnableProxy", "boolean", ""},
		{"proxyIP", "String", ""},
		{"proxyPort", "int", ""}
	};
    return pinfo;
  }

}
