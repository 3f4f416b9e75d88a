/*
 * Wipes the system clipboard on a background loop while page JavaScript keeps it switched on. init
 * takes the browser window and the clipboard, and calls the page's exitdocview function if
 * clipboard access fails. runMethod and checkAndRunMethod raise a counter and start a thread that
 * writes an empty string every 600 ms. stopMethod lowers the counter and ends the loop only when
 * it reaches zero.
 */
package com.garlevel.printscreen;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.applet.Applet;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import netscape.javascript.JSObject;

public class PrintDisableApplet extends Applet implements Runnable, ClipboardOwner{

	/**
	 * Number of start requests not yet matched by stopMethod. After two starts, the first stop
	 * leaves the loop running.
	 */
	int counter=0; 

	volatile boolean running=false;
	boolean status=false;

	private JSObject mainWindow;
	Clipboard clipboard=null;
	Thread thread=null;
	
	public void init() {
		mainWindow = JSObject.getWindow(this);

		testCertificate();
	}

	public void destroy(){
		running=false;
		status=false;
	}
	public void testCertificate(){

		String[] stringArgs=new String[1];
		try{

			clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			
		}catch(Exception e){
			stringArgs[0] = "Please accept Certificate, Close the browser and login again";
			mainWindow.call("exitdocview", stringArgs);
			return;
		}

	}
	/**
	 * Unlike checkAndRunMethod, this starts another thread even when one is already looping.
	 */
	public void runMethod(){

		counter ++;
		running = true;
		status = false;
		executemethod();

	}

	public void checkAndRunMethod(){

		if(!running){
			counter ++;
			running = true;
			status = false;
			executemethod();
		}
	}

	public void stopMethod(){

		counter--;
		if(counter == 0){	
			running = false;
			status = false;
			thread.interrupt();
		}
	}

	public void executemethod(){
		thread = new Thread(this);
		thread.start();
	}

	public void run(){
		// Keep overwriting the clipboard with an empty string while running
		while(running){	
			try{

				StringSelection stringSelection = new StringSelection("");
				clipboard.setContents(stringSelection, stringSelection);
				// getStatus turns true only after a write has succeeded since the last start.
				status = true;
			}catch(Exception ae){
				EWNGLogger.debug("", ae, "");
			}
			try{
				Thread.sleep(600L);
			}catch(InterruptedException ie){
			}
		}
	}

	public void lostOwnership(Clipboard sysClipboard, Transferable contents){

	}

	public boolean getStatus(){
		
		return status;
	}
}
