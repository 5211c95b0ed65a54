/*
 * Builds a list of storage pool records from SAX callbacks. A "row" start creates a fresh
 * StorageSnapshotsPoolInfo and marks the parser as inside a row; each recognised field element's
 * end event passes its text unchanged to the matching setter of that record; the "row" end appends
 * the record and clears the flag. Element names match case-insensitively and unrecognised elements
 * are ignored. For example, <row><poolID>1</poolID><pool_status>0</pool_status></row> yields one
 * record whose poolID is "1" and pool_status is "0".
 */
package com.zendavel.qdk.qtshttp.system;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

/**
 * Parser XML storage pool info.
 */
public class StorageSnapshotsPoolInfoParser implements QCL_BaseSaxXMLParser {
    /**
     * True only between a row's start and end, so field elements outside a row are skipped and
     * poolInfo, still null before the first row, is never touched.
     */
    boolean inRow = false;
    /**
     * Stays null until the first start event with a non-null value and name arrives, so a caller
     * must expect null as well as an empty list.
     */
    private ArrayList<StorageSnapshotsPoolInfo> poolInfoArrayList;
    //------------------------------
    //for pool info
    private StorageSnapshotsPoolInfo poolInfo;
    public StorageSnapshotsPoolInfoParser(){

    }

    @Override
    public void parserStartElement(String uri, String localName,
                                   String qName, String value) {
        // Start events with a null value or local name are ignored, so they neither open a row nor
        // create the list.
        if (value != null && localName != null) {
            // Each row gets a new object, so records in the list never share state; a second row
            // start before the first row's end replaces the pending record, which is then never
            // appended.
            if (localName.equalsIgnoreCase("row")) {
                inRow = true;

                //------------------------------
                //initial for pool info
                poolInfo = new StorageSnapshotsPoolInfo();
            }
            if (poolInfoArrayList == null) {
                poolInfoArrayList = new ArrayList<StorageSnapshotsPoolInfo>();
            }
        }
    }

    @Override
    public void parserEndElement(String uri, String localName, String qName, String value) {
        // An end event with a null value is ignored even for a row, so that row's record is never
        // appended.
        if (value != null && localName != null) {
            // A field repeated within one row overwrites the earlier value, so the last occurrence
            // wins; every value is stored as a raw string, numeric-looking ones included, with no
            // parsing.
            if (localName.equalsIgnoreCase("poolID")) {
                if (inRow) {
                    poolInfo.setPoolID(value);
                }
            }
            else if (localName.equalsIgnoreCase("pool_vjbod")) {
                if (inRow) {
                    poolInfo.setPool_vjbod(value);
                }
            }
            else if (localName.equalsIgnoreCase("pool_status")) {
                if (inRow) {
                    poolInfo.setPool_status(value);
                }
            }
            else if (localName.equalsIgnoreCase("pool_type")) {
                if (inRow) {
                    poolInfo.setPool_type(value);
                }
            }
            else if (localName.equalsIgnoreCase("pool_over_threshold")) {
                if (inRow) {
                    poolInfo.setPool_over_threshold(value);
                }
            }
            else if (localName.equalsIgnoreCase("pool_full_type")) {
                if (inRow) {
                    poolInfo.setPool_full_type(value);
                }
            }
            else if (localName.equalsIgnoreCase("capacity_bytes")) {
                if (inRow) {
                    poolInfo.setCapacity_bytes(value);
                }
            }
            else if (localName.equalsIgnoreCase("allocated_bytes")) {
                if (inRow) {
                    poolInfo.setAllocated_bytes(value);
                }
            }
            else if (localName.equalsIgnoreCase("freesize_bytes")) {
                if (inRow) {
                    poolInfo.setFreesize_bytes(value);
                }
            }
            else if (localName.equalsIgnoreCase("unutilized_space_bytes")) {
                if (inRow) {
                    poolInfo.setUnutilized_space_bytes(value);
                }
            }
            else if (localName.equalsIgnoreCase("pool_capacity")) {
                if (inRow) {
                    poolInfo.setPool_capacity(value);
                }
            }
            else if (localName.equalsIgnoreCase("pool_allocated")) {
                if (inRow) {
                    poolInfo.setPool_allocated(value);
                }
            }
            else if (localName.equalsIgnoreCase("pool_freesize")) {
                if (inRow) {
                    poolInfo.setPool_freesize(value);
                }
            }

            else if (localName.equalsIgnoreCase("pool_allocated_no_snapshot_bytes")) {
                if (inRow) {
                    poolInfo.setPool_allocated_no_snapshot_bytes(value);
                }
            }
            else if (localName.equalsIgnoreCase("pool_threshold")) {
                if (inRow) {
                    poolInfo.setPool_threshold(value);
                }
            }
            else if (localName.equalsIgnoreCase("pool_used")) {
                if (inRow) {
                    poolInfo.setPool_used(value);
                }
            }
            else if (localName.equalsIgnoreCase("pool_available")) {
                if (inRow) {
                    poolInfo.setPool_available(value);
                }
            }
            else if (localName.equalsIgnoreCase("vol_allocating")) {
                if (inRow) {
                    poolInfo.setVol_allocating(value);
                }
            }
            else if (localName.equalsIgnoreCase("migrate_progress")) {
                if (inRow) {
                    poolInfo.setMigrate_progress(value);
                }
            }
            else if (localName.equalsIgnoreCase("tiering_processing")) {
                if (inRow) {
                    poolInfo.setTiering_processing(value);
                }
            }
            else if (localName.equalsIgnoreCase("pool_uuid")) {
                if (inRow) {
                    poolInfo.setPool_uuid(value);
                }
            }
            else if (localName.equalsIgnoreCase("current_tp_metadata_size")) {
                if (inRow) {
                    poolInfo.setCurrent_tp_metadata_size(value);
                }
            }
            else if (localName.equalsIgnoreCase("recover_from_read_delete_kb")) {
                if (inRow) {
                    poolInfo.setRecover_from_read_delete_kb(value);
                }
            }
            else if (localName.equalsIgnoreCase("pool_stripe")) {
                if (inRow) {
                    poolInfo.setPool_stripe(value);
                }
            }
            else if (localName.equalsIgnoreCase("vol_remove")) {
                if (inRow) {
                    poolInfo.setVol_remove(value);
                }
            }

            else if (localName.equalsIgnoreCase("row") && inRow) {
                poolInfoArrayList.add(poolInfo);
                inRow = false;
            }
        }
    }
    /**
     * Returns the list the parser keeps appending to, not a copy; it is null if no start event was
     * accepted.
     */
    public ArrayList<StorageSnapshotsPoolInfo> getPoolInfoArrayList(){
        return poolInfoArrayList;
    }
}
