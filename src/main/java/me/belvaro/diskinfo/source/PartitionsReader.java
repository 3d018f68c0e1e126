package me.belvaro.diskinfo.source;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.belvaro.diskinfo.device.BlockMajor;
import me.belvaro.diskinfo.item.Partition;
import me.belvaro.diskinfo.util.StringUtils;

/**
 * Reads /proc/partitions into Partition items. Whole sd and mmc disks are held back and listed
 * only if none of their partitions showed up.
 */
public class PartitionsReader extends BaseReader {
	
	/**
	 * Whole disks keyed by block name. A partition line removes its disk; whatever is left is
	 * appended at the end of parseStream.
	 */
	private Map<String,Partition> sdDevices = new HashMap<String,Partition>();
	boolean showDm = true;
	private final String partitionsPath  = "/proc/partitions";

	public PartitionsReader(boolean showDm) {
		super("File");
    }
	
	/**
	 * indexOf > 0 means "rpmb" must not start the name: "mmcblk0rpmb" is true, "rpmb" is false.
	 */
	private boolean isRpmb(String blockName){
        // the internal storage may have it's own rpmb device. it is not needed here.
        int pos = blockName.indexOf("rpmb");
        return pos > 0;
	}
	
	/**
	 * Same rule as isRpmb: "mmcblk0boot0" is true, a bare "boot0" is false.
	 */
	private boolean isBoot(String blockName){
		return blockName.indexOf("boot") > 0;
	}
	
	/**
	 * Only the first line starting with "major" is skipped as the header. Blank lines give fewer
	 * than 4 tokens, so parseEntry drops them.
	 */
	protected ArrayList<Partition> parseStream(Reader in) throws IOException {
        BufferedReader reader = new BufferedReader(in);

        ArrayList<Partition> partitions = new ArrayList<Partition>();

        String line = reader.readLine();
        Boolean firstLineSkipped = false;
        while (line != null) {
        	if(!firstLineSkipped && line.startsWith("major")){
        		firstLineSkipped = true;
        		line = reader.readLine();
        		continue;
        	}
            line = line.trim().replace('\t', ' ');
            String[] tokens = StringUtils.split(line);

            Partition entry = parseEntry(tokens);
            if (entry != null) {
                partitions.add(entry);
            }

            line = reader.readLine();
        }
        
        // Held disks are added after every line is read, after all partitions and in map order.
        for(Partition s : sdDevices.values()){
        	partitions.add(s);
        }
        return partitions;
	}

	/**
	 * Columns are major, minor, size in KiB, name, and an optional fifth taken as fstype. Fewer
	 * than 4 tokens returns null; non-numeric number columns throw NumberFormatException. Skipped
	 * entries return null.
	 */
	protected Partition parseEntry(String[] tokens) {
		if (tokens == null || tokens.length <= 3) {
            return null;
        }
        // E.g. 1024 KiB becomes 1048576 bytes.
        Long size = Long.parseLong(tokens[2]) * 1024; // kilobytes to bytes
        String blockName = tokens[3];

        String disk = "unknown";
        String fstype = "";
        
        if(tokens.length == 5){
        	fstype = tokens[4];
        }
        Integer minor = Integer.parseInt(tokens[1]);
        Integer major = Integer.parseInt(tokens[0]);

        BlockMajor type = BlockMajor.UNKNOWN;
        
        Boolean skip = false;

        // handle the different partition types diffrently
        if(major == BlockMajor.MTD.getMajorNumber()){
        	//mtd handeling
        	type = BlockMajor.MTD;
        	disk = "MTD";
        }else if(major == BlockMajor.MMC.getMajorNumber() || major == BlockMajor.BLKEXT.getMajorNumber()){
        	//partition of mmcblk
        	if(major == BlockMajor.MMC.getMajorNumber() ){
        		type = BlockMajor.MMC;
        	}else{
        		type = BlockMajor.BLKEXT;
        	}
        	
			// check for partition, allows for variations like mmcblk0p0
			if(isPartition(blockName)) {
				// is partition
				int pos = blockName.lastIndexOf(String.valueOf('p')); // get the last p. Allows mmc partitions to be named with p.. for example 12p0
				// E.g. "mmcblk0p12" gives disk "mmcblk0". The disk is removed only if its own line
				// came earlier; a later disk line would be held again.
				disk = blockName.substring(0, pos);
				if(sdDevices.containsKey(disk)){
					sdDevices.remove(disk);
				}
			}else if(isBoot(blockName)){
				// special partitions that are not the general storage like boot0, boot1, rpmb
				int pos = blockName.indexOf("boot");
				// E.g. "mmcblk0boot0" gives "mmcblk0". Boot areas are listed but do not remove the
				// held disk.
				disk = blockName.substring(0, pos );
			}else if(isRpmb(blockName)){
				// handle rpmb differently
				int pos = blockName.indexOf("rpmb");
				disk = blockName.substring(0, pos );
			}else{
				// add it to the list to show if no partitions are found on the selected device. if there are partions then it will be deleted
				Partition entry = new Partition(fstype, blockName, size, blockName, type, minor, major);
				// Later lines for the same name replace this entry.
				sdDevices.put(blockName, entry);
				// since these are not partions, skip them untill there know that there aren't any partitions
				skip = true;
				disk = "unknown";
				
			}
        }else if(major == BlockMajor.DM.getMajorNumber()){
        	disk  = BlockMajor.DM.toString();
            type = BlockMajor.DM;
            if(!showDm){
            	skip = true;
            }
        }else if(major == BlockMajor.LOOP.getMajorNumber()){
        	// we dont care about these here.
        	skip = true;
        }else if(major == BlockMajor.BML.getMajorNumber()){
        	// handle bml ( blockmessagelayer ) 
        	int pos = blockName.lastIndexOf('/');
			if(pos > 0 ) {
				// if it is not 0 at this place it is bad. We do not list what is on the bml devices. 
				skip = true;
			}else{
				disk  = BlockMajor.BML.toString();
	        	type = BlockMajor.BML  ;
			}
        }else if(major == BlockMajor.SD.getMajorNumber()){
        	// empty sdX slots are only shown when they have no partitions
        	if(blockName.length() == 3 ){
        		// is sdX, add it to a list to show if there are noe parition entrys
        		Partition entry = new Partition(fstype, blockName, size, blockName, BlockMajor.SD, minor, major);
				sdDevices.put(blockName, entry);
				skip = true; // skip the current entry untill we know if there is a parition on the sd card.
        	}else if(blockName.length() > 3 ){
        		// is a parition of sdX
        		disk = blockName.substring(0, 3 );
        		if(sdDevices.containsKey(disk)){
        			// there is at least one partition, therefor it does not need to be shown in the list, if there is no partitions we just let it show to let the user know something is there to be handled. 
        			sdDevices.remove(disk);
        		}
        		type = BlockMajor.SD;
        	}else{
        		// something went wrong here, handle nothing
        		skip = true;
        	}
        }else if(major == BlockMajor.STL.getMajorNumber()){
        	disk  = BlockMajor.STL.toString();
        	type = BlockMajor.STL;
        }else if(major == BlockMajor.ZRAM.getMajorNumber()){
        	disk  = BlockMajor.ZRAM.toString();
        	type = BlockMajor.ZRAM;
        }
        
        // Majors not matched above keep type UNKNOWN and disk "unknown" but are still listed.
        if(!skip){
        	Partition entry = new Partition(fstype, blockName, size, disk, type, minor, major);
        	return entry;
        }else{
        	return null;
        }
	}
	
	/**
	 * True only when the name ends in 'p' plus digits: "mmcblk1p1" yes, "mmcblk1" no.
	 */
	protected boolean isPartition(String name){
			// example mmcblk1p1
			Pattern pattern = Pattern.compile("p[0-9]+$");
			Matcher matcher = pattern.matcher(name);

			if (matcher.find()) {
				return true;
			} else {
				return false;
			}
	}
	
	/**
	 * Returns null, not an empty list, when the file cannot be read. closeReader runs in every
	 * case.
	 */
	public ArrayList<Partition> readPartitions(){
		try {
            reader = new BufferedReader(new FileReader(partitionsPath));
            return parseStream(reader);
        } catch (FileNotFoundException e) {
            Log.e("PartitionsReader", "read()\n " + e.getMessage());
        } catch (IOException e) {
            Log.e("PartitionsReader", "read()\n " + e.getMessage());
        } finally {
            closeReader();
        }

        return null;
	}
}
