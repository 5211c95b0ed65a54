/*
 * Plain holder for one storage pool's values. Each value is kept exactly as the string given, with
 * no parsing, unit conversion or check that related values agree. Every field starts as the empty
 * string, so a value never set reads as "" rather than null. The pool id is the only value with a
 * getter; every other field is written through its setter alone.
 */
package com.zendavel.qdk.qtshttp.system;

/**
 * One storage pool of the NAS as disk_manage.cgi (store=poolInfo) describes it; the values are
 * kept as the strings of the reply.
 */
public class StorageSnapshotsPoolInfo {

	/**
	 * The pool id is the one value read back, through getPoolID, so it is what callers can
	 * identify a pool by.
	 */
	private String poolID = "";
	private String pool_vjbod = "";
	private String pool_status = "";
	private String pool_type = "";
	private String pool_over_threshold = "";
	private String pool_full_type = "";
	/**
	 * Byte counts are held as strings, so any numeric comparison needs parsing first. As text,
	 * "900" sorts after "1000".
	 */
	private String capacity_bytes = "";
	private String allocated_bytes = "";
	private String freesize_bytes = "";
	private String unutilized_space_bytes = "";
	/**
	 * pool_capacity, pool_allocated and pool_freesize are kept next to the _bytes fields without
	 * any link; setting one never updates another.
	 */
	private String pool_capacity = "";
	private String pool_allocated = "";
	private String pool_freesize = "";
	private String pool_allocated_no_snapshot_bytes = "";
	private String pool_threshold = "";
	private String pool_used = "";
	private String pool_available = "";
	private String vol_allocating = "";
	private String migrate_progress = "";
	private String tiering_processing = "";
	private String pool_uuid = "";
	private String current_tp_metadata_size = "";
	/**
	 * A string like the others, so the unit in its name is not applied or checked here.
	 */
	private String recover_from_read_delete_kb = "";
	private String pool_stripe = "";
	private String vol_remove = "";

	public String getPoolID() {
		return poolID;
	}

	/**
	 * No null or empty check: a null id replaces the "" default, and getPoolID then returns null.
	 */
	public void setPoolID(String poolID) {
		this.poolID = poolID;
	}

	/**
	 * Like every setter below, this stores the string unchanged. Null is accepted and replaces the
	 * empty default.
	 */
	public void setPool_vjbod(String pool_vjbod) {
		this.pool_vjbod = pool_vjbod;
	}

	public void setPool_status(String pool_status) {
		this.pool_status = pool_status;
	}

	public void setPool_type(String pool_type) {
		this.pool_type = pool_type;
	}

	public void setPool_over_threshold(String pool_over_threshold) {
		this.pool_over_threshold = pool_over_threshold;
	}

	public void setPool_full_type(String pool_full_type) {
		this.pool_full_type = pool_full_type;
	}

	public void setCapacity_bytes(String capacity_bytes) {
		this.capacity_bytes = capacity_bytes;
	}

	public void setAllocated_bytes(String allocated_bytes) {
		this.allocated_bytes = allocated_bytes;
	}

	public void setFreesize_bytes(String freesize_bytes) {
		this.freesize_bytes = freesize_bytes;
	}

	public void setUnutilized_space_bytes(String unutilized_space_bytes) {
		this.unutilized_space_bytes = unutilized_space_bytes;
	}

	public void setPool_capacity(String pool_capacity) {
		this.pool_capacity = pool_capacity;
	}

	public void setPool_allocated(String pool_allocated) {
		this.pool_allocated = pool_allocated;
	}

	public void setPool_freesize(String pool_freesize) {
		this.pool_freesize = pool_freesize;
	}

	public void setPool_allocated_no_snapshot_bytes(String pool_allocated_no_snapshot_bytes) {
		this.pool_allocated_no_snapshot_bytes = pool_allocated_no_snapshot_bytes;
	}

	public void setPool_threshold(String pool_threshold) {
		this.pool_threshold = pool_threshold;
	}

	public void setPool_used(String pool_used) {
		this.pool_used = pool_used;
	}

	public void setPool_available(String pool_available) {
		this.pool_available = pool_available;
	}

	public void setVol_allocating(String vol_allocating) {
		this.vol_allocating = vol_allocating;
	}

	public void setMigrate_progress(String migrate_progress) {
		this.migrate_progress = migrate_progress;
	}

	public void setTiering_processing(String tiering_processing) {
		this.tiering_processing = tiering_processing;
	}

	public void setPool_uuid(String pool_uuid) {
		this.pool_uuid = pool_uuid;
	}

	public void setCurrent_tp_metadata_size(String current_tp_metadata_size) {
		this.current_tp_metadata_size = current_tp_metadata_size;
	}

	public void setRecover_from_read_delete_kb(String recover_from_read_delete_kb) {
		this.recover_from_read_delete_kb = recover_from_read_delete_kb;
	}

	public void setPool_stripe(String pool_stripe) {
		this.pool_stripe = pool_stripe;
	}

	public void setVol_remove(String vol_remove) {
		this.vol_remove = vol_remove;
	}
}
