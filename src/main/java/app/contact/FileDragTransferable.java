/*
 * Lets contacts be dragged out of the module as the module's own drag flavor (this object), a
 * vCard stream of the first contact, a list of vCard files, or the first contact's text. The file
 * list is built once on first request, with at most five files on macOS, and is written at once on
 * other systems; on macOS writing waits for dragExit. When the drop ends, dragDropEnd hands the
 * written files to dropFiles.
 */
package app.contact;

import com.uvc.core.AbstractApplication;
import com.uvc.gui.dnd.DragSourceTransferable;
import com.uvc.utils.FileUtils;
import com.uvc.utils.SystemUtils;
import com.uvc.utils.UVCLogger;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

 class FileDragTransferable extends DragSourceTransferable
 {
	ContactInfoDetails[] sources;
	ContactListEntry[] entries;
	ContactModulePanel owner;
	Component sourceComponent;
	private ArrayList tempFiles=null;
	/**
	 * True while the file list exists but its files are not yet written; createTempFiles sets it
	 * back to false.
	 */
	boolean filesCreated=false;
	FileDragTransferable(AbstractApplication application,ContactInfoDetails[] sources,
		ContactListEntry[] entries,ContactModulePanel owner,Component sourceComponent)
	{
		super(application);
		this.sources=sources;
		this.entries=entries;
		this.sourceComponent=sourceComponent;
		this.owner=owner;
	}
	@Override
	public void dragDropEnd(DragSourceDropEvent drop)
	{
		super.dragDropEnd(drop);
		sendPendingFiles();
	}
	void sendPendingFiles()
	{
		// Nothing is sent before the file list is requested or while its files are still
		// unwritten.
		if(tempFiles==null||filesCreated) return;
		dropFiles((File[])tempFiles.toArray(new File[tempFiles.size()]));
	}
	@Override
	public void dragExit(DragSourceEvent event)
	{
		createTempFiles();
		super.dragExit(event);
	}
	void createTempFiles()
	{
		// Writes only once, and only when a built list is waiting to be written.
		if(tempFiles==null||tempFiles.isEmpty()||!filesCreated) return;
		filesCreated=false;
		UVCLogger.log("Creating file for Stub");
		int i=0;
		for(Iterator f=tempFiles.iterator();f.hasNext();i++)
		{
			File file=(File)f.next();
			// tempFiles is built in the same order as sources and is never longer, so index i
			// pairs each file with its contact. A file that could not be written is taken off the list.
			if(owner.writeVCardFile(file,this.sources[i],FileUtils.getTempDirectory())==null)
				f.remove();
		}
	}
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if(flavor.equals(ContactModulePanel.contactDragFlavor))
			return this;
		else if(flavor.equals(ContactModulePanel.vCardFlavor))
			// The card is read from its own owner's book; vCard text is UTF-8 unless it says otherwise.
			return new ByteArrayInputStream(ContactTransfer.buildVcardString(owner.moduleContext,sources[0].getUserCode(),sources[0].getCode()).getBytes(StandardCharsets.UTF_8));
		else if(flavor.equals(DataFlavor.javaFileListFlavor))
		{
			if(tempFiles==null)
			{
				tempFiles=new ArrayList();
				FileUtils.getTempDirectory();
				int Count=sources.length;
				// On macOS at most five contacts become files, so eight selected contacts give
				// five files.
				if(Count>5&&SystemUtils.isMacOS()) Count=5;
				for(int i=0;i<Count;i++)
					tempFiles.add(owner.buildVCardFile(sources[i],FileUtils.getTempDirectory()));
				filesCreated=true;
				if(!SystemUtils.isMacOS()) createTempFiles();
			}
			// Later requests return the same cached list.
			return tempFiles;
		}
		else if(flavor.equals(DataFlavor.stringFlavor))
			return sources[0].toString();
		throw new UnsupportedFlavorException(flavor);
	}
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		for(int i=0;i<ContactModulePanel.supportedFlavors.length;i++)
		{
			if(flavor.equals(ContactModulePanel.supportedFlavors[i]))
				return true;
		}
		return false;
	}
	public DataFlavor[] getTransferDataFlavors()
	{
		return ContactModulePanel.supportedFlavors;
	}
 }
