/*
 * Sends Apple push notifications through the shared javapns PushNotificationManager, either one
 * notification built from seven command-line arguments or one per row of a CSV file. The static
 * initializer fetches the manager once. main then opens a connection to the sandbox gateway,
 * registers each device under an alias, and calls push to look it up and send. It stops the
 * connection afterwards. A failed send is only logged, so batch mode moves on to the next device.
 */
package com.client;

import com.csvreader.CsvReader;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javapns.back.PushNotificationManager;
import javapns.data.Device;
import javapns.data.PayLoad;

import org.apache.log4j.Logger;

public class pushclient {
	
	private static Logger logger = Logger.getLogger(pushclient.class);
	
	private static PushNotificationManager pushManager = null;

	static { 
        //服务器推送，可以在这里初始化， 可以减少初始化次数  
        try {  
            pushManager = PushNotificationManager.getInstance();     
        }  
        catch (Exception e) {  
        }  
    } 
	/**
	 * @param args certificatePath | certificatePassword | deviceName | deviceToken | message | sound | badge,
	 *             or certificatePath | certificatePassword | deviceName | csvFile
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		
		// Seven arguments select single-device mode, and four arguments whose last ends in .csv
		// select batch mode. Any other count prints usage.
		if (args.length !=7) {
			
			if (args.length == 4 && args[3].endsWith(".csv")) {
				String certificatePath=args[0];
				String certificatePassword=args[1];
				String devName=args[2];
				Map<String, PayLoad> map = readCsv(args[3]);
				int i=0;  
		        pushManager.initializeConnection("gateway.sandbox.push.apple.com", 2195, certificatePath, certificatePassword, "PKCS12");  
		        for (Map.Entry<String,PayLoad> entry : map.entrySet()) {
		        	// Aliases are devName plus a running counter, e.g. iphone0, iphone1, so each
		        	// token gets a distinct alias. Order follows HashMap iteration, not file
		        	// order.
		        	String deviceName=devName+(i++);
		        	// Registration must precede push, which finds the device only by this alias.
		        	pushManager.addDevice(deviceName, entry.getKey());  
		        	push(certificatePath,certificatePassword,deviceName, entry.getKey(),entry.getValue());
				}  
		        pushManager.stopConnection(); 
		        return ;
			}
			
			System.out.println("example:java -jar IOSPushInfo.jar certificatePath certificatePassword iphone deviceToken message sound  badge");
			return;
		}
		
        try {  
            PayLoad payLoad = new PayLoad();  
            String certificatePath=args[0];
            String certificatePassword=args[1];
            String devName=args[2];
            String deviceToken=args[3];
            payLoad.addAlert(args[4]);  
            payLoad.addSound(args[5]);  
            // A non-numeric badge throws before any connection is opened, and the catch below
            // prints it.
            payLoad.addBadge(Integer.parseInt(args[6]));  
          
            pushManager.initializeConnection("gateway.sandbox.push.apple.com", 2195, certificatePath, certificatePassword, "PKCS12");              
            pushManager.addDevice(devName, deviceToken);  
          
          
            push(certificatePath,certificatePassword,devName, deviceToken,payLoad);
          
            pushManager.stopConnection();    
        }  
        catch (Exception e) {  
            e.printStackTrace();  
        }         
	}
	
	private static void push(String certificatePath,String certificatePassword,String deviceAlias, String deviceToken,PayLoad payload){
		String logs="";
		try{
			Device client = pushManager.getDevice(deviceAlias);  
            pushManager.sendNotification(client, payload);  
            logs="消息发送完成";
            logger.info(logs);
            System.out.println(logs);
		} catch (Exception e) {
			logs="消息推送异常..."+e.getMessage();
			logger.error(logs+"\n"+deviceToken);
			System.out.println("消息推送异常..."+e.getMessage()+"\n"+"deviceToken:"+deviceToken);
		}
	}

	public static HashMap<String,PayLoad> readCsv(String csvFilePath){
		HashMap<String,PayLoad> map=new HashMap<String, PayLoad>();
		try {
			ArrayList<String[]> csvList = new ArrayList<String[]>(); //用来保存数据
			CsvReader reader = new CsvReader(csvFilePath,',',Charset.forName("UTF-8"));
			// Every record is read, including any header row. Each row needs at least four fields.
			while(reader.readRecord()){ //逐行读入数据
				csvList.add(reader.getValues());
			}
			reader.close();

			for(int row=0;row<csvList.size();row++){
				 PayLoad payLoad = new PayLoad();
				 String token=csvList.get(row)[0];
				 payLoad.addAlert(csvList.get(row)[1]);  
				 payLoad.addSound(csvList.get(row)[2]);  
				 payLoad.addBadge(Integer.parseInt(csvList.get(row)[3])); 
				 // A repeated token overwrites the earlier payload, so each token is sent once
				 // with its last row.
				 map.put(token, payLoad);
			}
		} catch (Exception ex) {
			// A bad row ends parsing, but rows already parsed stay in the returned map.
			System.out.println(ex);
		}
		return map;
	}
}
