package com.fennolio.iusb;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class SMCUtil {
    
    /**
     * Copies the platform's native library from the classpath into the temp directory, then loads
     * it from there. Synchronized so two callers never write the same file at once.
     */
    public static synchronized void loadLib(String libName) throws IOException {
        
        String libFileName;
        
        // Windows gets "name.dll" and every other OS gets "libname.so", e.g. "foo" becomes
        // "libfoo.so".
        if(System.getProperty("os.name").startsWith("Windows"))
            libFileName = libName + ".dll";
        else
            libFileName = "lib" + libName + ".so";
            
        // A new file of this process's own in the temp directory, never one another user may have
        // placed there under a fixed name.
        File libFile = Files.createTempFile(null, libFileName).toFile();
        libFile.deleteOnExit();
        
        InputStream inputStream = null;
        BufferedInputStream reader = null;
        FileOutputStream writer = null;
        
        try{
            byte[] buffer = null;

            // Looks under /res/ first, then relative to this class's package.
            inputStream = SMCUtil.class.getResourceAsStream("/res/" + libFileName);
            if (inputStream == null) {
                inputStream = SMCUtil.class.getResourceAsStream(libFileName);
            }
            SMCUtil.class.getResource(libFileName);

            reader = new BufferedInputStream(inputStream);

            writer = new FileOutputStream(libFile);

            buffer = new byte[1024];

            int bytesRead;
            while ((bytesRead = reader.read(buffer)) > 0) {
                    writer.write(buffer, 0, bytesRead);
                    buffer = new byte[1024];
            }
        }
        catch(IOException e){
            e.printStackTrace();
            throw e;
        }
        finally{
            if (inputStream != null) {
                inputStream.close();
            }
            if (writer != null) {
                writer.close();
            }
        }
        // Copy errors above are printed and passed to the caller, so only a complete copy is loaded.
        System.load(libFile.getAbsolutePath());
    }
}
