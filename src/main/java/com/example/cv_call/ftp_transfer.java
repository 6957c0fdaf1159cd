/*
 * Performs one FTP transfer of a file named after imei_akt, entirely inside the constructor, and
 * reports the result through the ok and msg fields. The constructor connects on port 21 through
 * ftpConnect and then either downloads the remote file into the comvar folder on external storage
 * or uploads the local copy. It disconnects afterwards. The other methods are thin wrappers over
 * the one shared FTPClient that turn library exceptions into a logged false or null. They work
 * only after ftpConnect has created that client.
 */
package com.example.cv_call;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class ftp_transfer
{
    /**
     * ok and msg are the constructor's only result: ok is true when the transfer call succeeded,
     * and msg describes the outcome or the failure.
     */
    boolean ok=false;
    String msg="";
    private FTPClient mFTPClient;
    private String TAG="ftp_transfer";
    private String imei_akt;
    
    public ftp_transfer(String rodzaj, String SERVER, String USER, String PASS, String fol, String im) {
        imei_akt=im;

    	try {

        // ftpConnect returns the login result, so a reachable server that rejects the credentials
        // also lands in the else branch. That branch resets the ok which ftpConnect had set to
        // true.
        if (ftpConnect(SERVER, USER, PASS, 21)){
        	ok=true;
        }else{
        	ok=false;
        	ftpDisconnect();
        }
        } catch (Exception e) {
     	   ok=false;
     	  Log.d(TAG, "Error: could not connect to host " + SERVER );
     	  msg="Error: could not connect to host " + SERVER ;
     	 return;
     	   
        }
        if(ok){
        	// main
        	File sdCardDirectory = Environment.getExternalStorageDirectory();
        	
            // fol only shapes the download source; the upload always targets lista_sms.xml in
            // /main_inf/files/, without the imei_akt prefix.
            String src=fol+"/"+imei_akt+"_lista_sms.xml";
            String trg=sdCardDirectory.getAbsolutePath()+"/comvar/"+imei_akt+"_lista_sms.xml";
            
            // The failure text and ok=false are preset, so the early return after a failed
            // transfer reports failure; finally still disconnects.
            msg=src+" - nie udało się..." ;ok=false;
 
            try{
            	boolean st;
            	// rodzaj equal to IMP in any letter case downloads; any other value uploads the
            	// local file.
            	if(rodzaj.equalsIgnoreCase("IMP")){
            	st=ftpDownload(src, trg);
            	}else{
            	st=ftpUpload(trg, "lista_sms.xml", "/main_inf/files/");        		
            	}
            	if(!st){
            		return;
            	}
            	File fpth = new File(trg);
            	if(fpth.exists()){
            		if(rodzaj.equalsIgnoreCase("IMP")){
            		// The remote file is deleted only after a successful download that left the
            		// local copy in place, so a failed import keeps the server copy. The deletion
            		// result is ignored.
            		ftpRemoveFile(src);
            		}
            		msg="Udało się wszystko co było zaplanowane";
            	}else{
            		msg="Udało się ale brak pliku: "+trg;
            	}
            	
            	// ok becomes true whenever the transfer call succeeded, even when the local file
            	// turns out to be missing.
            	ok=true;
            }
            finally {
            	
                ftpDisconnect();
                // main end
            }
        }
    }
    
    

    /*
     * Method to connect to FTP server:
     * parameters: host, usr, pwd, port
     * Return TRUE on success or FALSE on failure
     */
    public boolean ftpConnect(String host, String username, String password, int port) {
        try {
           // connecting to the host
        	ok=false;
        	// A new client replaces the field on every call; all other methods use whichever
        	// client was created last.
        	mFTPClient = new FTPClient();
        	// msg is set to Connected right after connect returns, before the reply code or login
        	// is checked. It can still read Connected when this method returns false.
        	mFTPClient.connect(host, port);
                        
        	//setting up a string representation of reply code to later display on the screen
            msg= "Connected";

            
            // now check the reply code, if positive mean connection success
            if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
            	//user name and password righ? try to log into that account.
                boolean status = mFTPClient.login(username, password);
                
                // ok is set once the greeting reply is positive, whatever login returned; binary
                // type and passive mode are applied even after a failed login.
                ok=true;

                // setting the file type to be transfered as binary
                mFTPClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                mFTPClient.enterLocalPassiveMode();
                
                // Example: a positive greeting with a wrong password gives login false, so this
                // returns false while ok is true.
                return status;
            } else {
                msg="nie działa, brak odpowiedzi";
            }
            
        } catch (Exception e) {
        	Log.d(TAG, "Error: could not connect to host " + host );
        }
            
        // Reached on a negative greeting or any exception; after an exception, msg keeps its
        // previous value.
        return false;
    }
    
    
    /*
     * Method to disconnect from FTP server.
     * 
     * Return TRUE on success or FALSE on failure
     */            
    public boolean ftpDisconnect() {
          
        try {
        	// logout runs before disconnect, so an exception from logout, including a null client,
        	// skips disconnect and yields false.
        	mFTPClient.logout();
        	mFTPClient.disconnect();    

            return true;
        } catch (Exception e) {
            Log.d(TAG, "Error occurred while disconnecting from ftp server.");
        }
        
        return false;
    }


    /*
     * Method to get current working directory: * Return String as path if
     * successful or NULL if failed
     */
    public String ftpGetCurrentWorkingDirectory() {

        String workingDir=null;
        try {
            // On exception the null initial value is returned.
            workingDir = mFTPClient.printWorkingDirectory();
        } catch(Exception e) {
            Log.d(TAG,"Error: could not get current working directory.");
        }

        return workingDir;
    }    
    
    
    
    /*
     * Method to change working directory of the ftp server. Return TRUE on
     * success or FALSE on failure
     */
    public boolean ftpChangeDirectory(String directory_path) {
        try {
            // The library boolean passes through and exceptions become false, so callers cannot
            // tell a refused change from a connection error.
            return mFTPClient.changeWorkingDirectory(directory_path);
        } catch(Exception e) {
        	Log.d(TAG,"Error: could not change directory to " + directory_path);
        }
        
        return false;
    }
    
    /*
     * Method to log all the files/directories in the given directory
     */
    public void ftpPrintFilesList(String dir_path) {

        try {
            FTPFile[] ftpFiles = mFTPClient.listFiles(dir_path);
            int length = ftpFiles.length;
            for (int i = 0; i < length; i++) {
                String name = ftpFiles[i].getName();
                // Entries that are not plain files, such as directories or symbolic links, are
                // logged as Directory.
                boolean isFile = ftpFiles[i].isFile();
                                
                if (isFile) {                    
                	Log.i(TAG,"File : " + name);
                    
                } else {
                	Log.i(TAG,"Directory : " + name);
                }
            }
        } catch (Exception e) {
            // Unlike the other wrappers, errors here go to standard error rather than to Log.
            e.printStackTrace();
        }

    }

    
    
    /*
     * Method to create new directory at current path. Return TRUE on success or
     * FALSE on failure
     */
    public boolean ftpMakeDirectory(String new_dir_path) {
        try {
        	// The server resolves a relative path against the current working directory.
        	return mFTPClient.makeDirectory(new_dir_path);            
        } catch (Exception e) {
        	Log.d(TAG,"Error: could not create new directory named " + new_dir_path);
        }
        return false;
    }
    
    /*
     * Method to delete/remove a directory
     */
    public boolean ftpRemoveDirectory(String dir_path) {
    	
    	try {
            return mFTPClient.removeDirectory(dir_path);
        } catch (Exception e) {
            Log.d(TAG,"Error: could not remove directory named " + dir_path);
        }
        
        return false;
    }
    
    /*
     * Method to delete a file from FTP server.
     */
    public boolean ftpRemoveFile(String filePath) {
    	 try {
             // The constructor uses this to remove the source after an import and ignores the
             // returned value.
             return mFTPClient.deleteFile(filePath);
         } catch (Exception e) {

             e.printStackTrace();
         }
         
         return false; 
    }
    
    
    /*
     * Method to rename a file in current working directory
     */
    public boolean ftpRenameFile(String from, String to) {
    	
    	try { 
    	// Returns the library result; exceptions are logged and turned into false.
    	return mFTPClient.rename(from, to); 
        } catch (Exception e) {
             
            Log.d(TAG, "Could not rename file: " + from + " to: " + to);
        }
        
        return false;  
    	
    }
    
    
    
    /*
     * Method to download a file from FTP server
     *         srcFilePath: path to the source file in FTP server
     *         desFilePath: path to the destination file to be saved in sdcard
     */
    public boolean ftpDownload(String srcFilePath, String desFilePath) {
        boolean status=false;
        try {
                        
            // Opening the stream creates or truncates the local file before any data arrives, so a
            // failed retrieve still leaves an empty or partial file at desFilePath.
            FileOutputStream desFileStream = new FileOutputStream(desFilePath);
            try {
                status = mFTPClient.retrieveFile(srcFilePath, desFileStream);
            } finally {
                // finally releases the file handle on success and on failure. An exception from
                // close goes to the outer catch, which returns the status set so far.
                desFileStream.close();          
            }

            return status;
        } catch (Exception e) {
        	Log.d("!!!!!!!!!!!!!!!!!","download failed");
        }
        
        return status;
    }
    
    /*
     * Method to upload a file to FTP server
     *        srcFilePath: path to source file
     *       desFileName: file name to be named on destination
     * desDirectory 						change working directory before
     */
    public boolean ftpUpload(String srcFilePath, String desFileName, String desDirectory) {
        boolean status = false;
        try {
            // The local file is opened first; if it is missing, the exception is logged and false
            // is returned without contacting the server.
            FileInputStream srcFileStream = new FileInputStream(srcFilePath);
            try {
                // A successful change leaves the client in desDirectory, so later relative paths
                // resolve there. If the change fails, nothing is stored and false is returned.
                if (ftpChangeDirectory(desDirectory)){
            		Log.d("!!!!!!!!!!!!!!!!!","start upload");
            		status = mFTPClient.storeFile(desFileName, srcFileStream);
            		Log.d("!!!!!!!!!!!!!!!!!","po upload: "+(status?"UDANY":"NIE UDANY"));
 				}

            } finally {
                srcFileStream.close();      
            }
        } catch (Exception e) {
        	Log.d(TAG,"upload failed");            
        }
        
        return status;
    }


	
	
}
