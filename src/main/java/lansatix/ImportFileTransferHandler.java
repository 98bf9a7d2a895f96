/*
 * Lets files dropped in Swing start imports. canImport accepts only the file-list flavour.
 * importData reads that list and starts one ImportFileThread per file, each with a ProgressBar of
 * its own that holds a link back to its thread.
 */
package lansatix;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * Imports files dropped on the import tab's message area, each the same way as "Open NMEA".
 */
public class ImportFileTransferHandler extends TransferHandler {

    private FileManager fileman;
    private UserInterface ui;

    public ImportFileTransferHandler(FileManager fm, UserInterface userInterface) {
        fileman = fm;
        ui = userInterface;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        // only lists of files are taken
        return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        List<File> files;
        try {
            // The cast is unchecked. If reading the transfer data throws anything, the drop is
            // refused before any file is imported.
            files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
        } catch (Exception e) {
            return false;
        }
        for (File file : files) {
            // open progressbar
            ProgressBar bar = new ProgressBar();
            bar.setOpaque(true);

            ImportFileThread ft = new ImportFileThread(fileman, file, bar, ui);
            bar.setImportFileThread(ft);
            ft.execute();
        }
        // True means only that every thread was started; whether each import succeeded is reported
        // later by the threads.
        return true;
    }
}
