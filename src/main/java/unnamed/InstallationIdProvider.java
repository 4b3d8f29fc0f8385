/*
 * Gives the app a per-installation identifier: a random UUID written once to a file named
 * INSTALLATION in the app's private files directory and read back on later calls and launches.
 * After the first successful read the value is cached in a static field, and the method is
 * synchronized so concurrent first calls cannot both create the file. On a read or write failure
 * the file is deleted and a DeviceException is thrown, so the next call starts over with a new
 * UUID.
 */
package unnamed;

import android.content.Context;

import com.pnsol.sdk.enums.ErrorCodeEnum;
import com.pnsol.sdk.exception.DeviceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class InstallationIdProvider {
    private static File installationFile;
    private static final String INSTALLATION_FILE_NAME = "INSTALLATION";
    private static String installationId = null;

    public synchronized static String getInstallationId(Context context) throws DeviceException
    {
        // Recomputed on every call, even when the id is already cached.
        installationFile = new File(context.getFilesDir(), INSTALLATION_FILE_NAME);

        if (installationId == null)
        {

            try
            {
                // An existing file is returned as-is; its content is not checked to be a UUID.
                if (!installationFile.exists())
                {
                    writeNewInstallationId(installationFile);
                }
                installationId = readFileContent(installationFile);
            }
            catch (FileNotFoundException fnfe)
            {
                // Deleting here leaves no partial file behind, so the next call writes a fresh id.
                installationFile.delete();
                throw new DeviceException(ErrorCodeEnum.APPLICATION_UNIQUE_ID_FILE_NOT_FOUND_EXCEPTION.toString());
            }
            catch (IOException ioe)
            {
                installationFile.delete();
                throw new DeviceException(ErrorCodeEnum.APPLICATION_UNIQUE_ID_IO_EXCEPTION.toString());
            }
            catch (NullPointerException npe)
            {
                installationFile.delete();
                throw new DeviceException(ErrorCodeEnum.APPLICATION_UNIQUE_ID_NULL_POINTER_EXCEPTION.toString());
            }
        }

        return installationId;
    }

    private static String readFileContent(File installation) throws FileNotFoundException, IOException, NullPointerException
    {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The file length is cast to int; a UUID string is 36 bytes, well within range.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Decodes with the platform default charset; the UUID text is ASCII, so it round-trips
        // with the getBytes call in writeNewInstallationId.
        return new String(bytes);
    }

    private static void writeNewInstallationId(File installation) throws FileNotFoundException, IOException, NullPointerException
    {
        FileOutputStream out = new FileOutputStream(installation);
        // The string form is 36 characters in 8-4-4-4-12 groups of hex digits.
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
}
