/*
 * Static helpers for the app's internal files directory: one removes a named folder tree, the
 * other copies a content Uri's bytes into a file under a named folder. Both report success as a
 * boolean and print errors rather than throw.
 */
package app.support;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public abstract class FileUtils {

    public static boolean deleteFolder(Context context, String projectName) {
        File filesDir = context.getFilesDir();
        File folderToDelete = new File(filesDir, projectName);

        if (folderToDelete.exists()) {
            // A missing folder also returns false, so the result alone cannot tell absence from a
            // failed delete.
            return deleteRecursively(folderToDelete); // Recursively delete folder and its contents
        } else {
            System.out.println("Folder '" + projectName + "' does not exist.");
            return false;
        }
    }

    private static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because File.delete fails on a non-empty directory; their
                    // results are not checked, so the final delete decides the return value.
                    deleteRecursively(child); // Recursively delete subdirectory or file
                }
            }
        }
        return file.delete(); // Delete the file or empty directory
    }

    public static boolean copyUriToFile(Context context, Uri imageUri, String folderName, String fileName) {
        File filesDir = context.getFilesDir();
        File targetFolder = new File(filesDir, folderName); // Target folder

        // Create the folder if it doesn't exist
        if (!targetFolder.exists()) {
            // mkdir creates one level, so a nested folderName needs its parents to exist already.
            boolean folderCreated = targetFolder.mkdir();
            if (!folderCreated) {
                System.out.println("Failed to create folder '" + folderName + "'.");
                return false;
            }
        }

        File newFile = new File(targetFolder, fileName); // Create the file inside the folder
        // Both streams close automatically; an existing file of the same name is truncated and
        // overwritten.
        try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
             FileOutputStream outputStream = new FileOutputStream(newFile)) {

            if (inputStream == null) {
                System.out.println("Failed to open InputStream from Uri.");
                return false;
            }

            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            System.out.println("File saved successfully to: " + newFile.getAbsolutePath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error saving file: " + e.getMessage());
        }
        return false;
    }
}
