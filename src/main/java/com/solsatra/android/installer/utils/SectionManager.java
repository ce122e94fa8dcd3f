package com.solsatra.android.installer.utils;

import com.solsatra.android.GLUtils.SUtils;
import com.solsatra.android.installer.GameInstaller;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class SectionManager implements Loader
{
    public boolean finished;
    public boolean failed;
    private int sectionCount = 0;
    private int startedCount = 0;
    ArrayList<Section> sections;
    Vector<FileEntry> entries;
    public String directory = "";
    public String baseName = "";
    public long fileSize = 0;
    public int chunkSize = 0;
    boolean patchMode = false;
        
    /**
     * Partitions at once, so an empty or null entry list sets failed here, not on start.
     */
    public SectionManager(boolean patchMode, String directory, String baseName, Vector<FileEntry> entries, int chunkSize, long fileSize)
    {
        this.chunkSize = chunkSize;
        this.entries = entries;
        this.directory = directory;
        this.baseName = baseName;
        this.fileSize = fileSize;
        this.patchMode = patchMode;
        try
        {
            validate();
        }
        catch (Exception x)
        {
            // Codes 551 to 554 tell which step failed: construction, setEntries, start or stop.
            GameInstaller.addErrorNumber(551);
            failed = true;
        }
    }
    
    private void deletePackFiles()
    {
        // Reset shader cache info
        if (GameInstaller.m_sInstance != null)
            GameInstaller.m_sInstance.resetCacheInfo("shader_info_cache");
        
        String pathToZips = SUtils.getSDFolder()+"/Data";
        if (!pathToZips.equals("NA")) {
            File zipsFolder = new File(pathToZips);
            if (zipsFolder.list() != null) 
            {
            String[] files=zipsFolder.list();
            for (int i=0; i < files.length; i++) 
            {
                if(files[i].toLowerCase().contains("main")||files[i].toLowerCase().contains("patch"))
                    if(files[i].endsWith(".pack"))
                        new File(pathToZips, files[i]).delete();
                }
            }
        }
    }
    
    public long computeTotalSize()
    {
        long sum = 0;
        
        for (int i = 0; i < sectionCount; i++)
        {
            sum += sections.get(i).getSize();
        }
        
        return sum;
    }
    
    public void splitIntoSections(long limit)
    {
        sections = new ArrayList<Section>();
        sectionCount = 0;
        
        if (entries.size() == 0) return;
        
        // create a new section and add the first entry
        Vector<FileEntry> newsection = new Vector<FileEntry>();
        // A section holds entries with consecutive indexes. A gap in the index, or a size at or
        // over the limit, starts a new section. getSize() of each entry adds to the size.
        int lastindex = entries.get(0).getIndex();
        long newsize = entries.get(0).getSize();
        newsection.add(entries.get(0));
        
        // over all entries
        for (int i = 1; i < entries.size(); i++)
        {
            // check/handle if crossing a section boundary
            if (lastindex+1 == entries.get(i).getIndex() && newsize < limit)
            {
                // next entry can fit in the same section
                newsection.add(entries.get(i));
                // The limit is checked before the entry is added, so a section can exceed it by
                // one entry.
                newsize += entries.get(i).getSize();
            } else {
                // next entry must go into a new section
                Section secinfo = new Section(patchMode, directory, baseName, newsection, chunkSize, sections.size());
                // The id passed is the section's position in the list.
                sections.add(secinfo);
                sectionCount++;
                
                // begin the next section, and fill the first slot
                newsection = new Vector<FileEntry>();
                newsection.add(entries.get(i));
                newsize = entries.get(i).getSize();
            }
            lastindex = entries.get(i).getIndex();
        }

        // add the last section created
        Section secinfo = new Section(patchMode, directory, baseName, newsection, chunkSize, sections.size());
        sections.add(secinfo);
        sectionCount++;
    }
    
    public void setEntries(Vector<FileEntry> entries)
    {
        this.entries = entries;
        // Clears an earlier failure so the new list is judged on its own.
        failed = false;
        try
        {
            validate();
        }
        catch (Exception x)
        {
            GameInstaller.addErrorNumber(552);
            failed = true;
        }
    }
    
    public void validate() throws Exception
    {
        if (entries == null || entries.size() <= 0)
        {
            throw new Exception();
        }
        
        partition();
        finished = false;
    }
    
    public void partition()
    {
        startedCount = 0;
        
        // section size limit: a fifth of the file size, at most 20 MB
        long limit = fileSize/5;
        // 20971520 is 20 * 1024 * 1024. A 50 MB file gives a 10 MB limit, and a 200 MB file gives
        // 40 MB, cut to 20 MB.
        if (20971520L < limit) limit = 20971520L;
        
        // arrange entries and split into sections
        splitIntoSections(limit);
    }
    
    public void startSections()
    {
        if (failed) return;
        
        try
        {
            // At most five sections start here. pollSections adds at most one more per call.
            int count = 5;
            
            if (sectionCount < 5)
                count = sectionCount;
            
            for (int i = 0; i < count; i++)
            {
                sections.get(i).start();
                startedCount++;
            }
        }
        catch (Exception x)
        {
            GameInstaller.addErrorNumber(553);
            failed = true;
        }
    }
    
    public void stopSections()
    {
        try
        {
            for (int i = 0; i < sections.size(); i++)
            {
                if (sections.get(i) != null)
                {
                    sections.get(i).stopDownload();
                }
            }
        }
        catch (Exception x)
        {
            GameInstaller.addErrorNumber(554);
            failed = true;
        }
    }
    
    public void pollSections()
    {
        if (failed)
        {
            stopSections();
            return;
        }
        
        int numPending      = 0;
        int numFinished     = 0;
        
        for (int index=0; index < sectionCount; index++)
        {
            if (sections.get(index).hasFailed())
            {
                if (sections.get(index).canRetry())
                {
                    // the section may be retried, stop it
                    sections.get(index).stopDownload();
                    
                    // make a copy so it can re-start
                    sections.set(index, new Section(patchMode, sections.get(index)));
                    
                    // re-start this section with a new one
                    sections.get(index).start();
                } else {
                    // A section that failed and may not retry counts as settled, together with
                    // finished ones.
                    numPending++;
                }
            }
            else if (sections.get(index).isFinished())
            {
                numFinished++;
            }
        }
        
        // The download fails only after every section has settled, with at least one of them
        // failed for good.
        if (numPending > 0 && (numPending + numFinished == sectionCount))
        {
            failed = true;
            stopSections();
            return;
        }
        
        // make sure the download has enough sections happening.
        if (startedCount - (numPending + numFinished) < 5 && startedCount < sectionCount)
        {
            // Sections start in list order, so startedCount is also the index of the next one to
            // start.
            sections.get(startedCount).start();
            startedCount++;
        }
        
        // wait until all the sections are finished
        if ((numPending + numFinished) < sectionCount)
            return;
        
        // remove the old archives
        finished = true;
        // Old main and patch .pack files are deleted only after every section has finished.
        deletePackFiles();
    }
}
