// Stand-in for the office app's stream of a saved document (cn.wps.moffice.client.OfficeInputStream).
package cn.wps.moffice.client;

import android.os.RemoteException;

public interface OfficeInputStream {

    /** Fills buffer, puts the number of bytes read in count[0]; negative at the end. */
    int read(byte[] buffer, int[] count) throws RemoteException;
}
