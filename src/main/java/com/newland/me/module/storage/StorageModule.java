/*
 * Exposes file and record storage on a connected device: each method wraps its arguments in a
 * command, runs it through the inherited execute and unpacks the response. The two file methods
 * turn a null response into an explicit failure result, initializeRecord turns any exception into
 * false, and the other record methods read the response directly. Nothing is kept between calls,
 * and the logger field is not used by the shown methods.
 */
package com.newland.me.module.storage;

import com.newland.me.command.storage.AddRecordCommand;
import com.newland.me.command.storage.FetchRecordCommand;
import com.newland.me.command.storage.FetchRecordCountCommand;
import com.newland.me.command.storage.InitRecordCommand;
import com.newland.me.command.storage.ReadFileCommand;
import com.newland.me.command.storage.UpdateRecordCommand;
import com.newland.me.command.storage.WriteFileCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.storage.ReadFileResult;
import com.newland.mtype.module.common.storage.Storage;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtype.module.common.storage.WriteFileResult;
import com.newland.mtypex.DeviceConnection;
import com.newland.mtypex.AbstractDeviceModule;

public class StorageModule extends AbstractDeviceModule implements Storage {
	private DeviceLogger logger = DeviceLoggerFactory.getLogger(StorageModule.class);

	public StorageModule(DeviceConnection connection) {
		super(connection);
	}

	@Override
	public ReadFileResult readFile(String fileName, int offset, int len) {
		ReadFileResult result =null;
		// A null response becomes CMD_READFILE_FAILED with length -1 and null data, so callers get
		// a result object rather than null.
		ReadFileCommand.ReadFileResponse fr = execute(new ReadFileCommand(fileName, offset, len));
		if(fr !=null){
			result = new ReadFileResult(fr.getResultCode(),fr.getLength(),fr.getData());
		}else{
			result = new ReadFileResult(ReadFileResult.ReadFileResultCode.CMD_READFILE_FAILED,-1,null);
		}
		return result;
	}

	@Override
	public WriteFileResult writeFile(String fileName, int offset, byte[] writeData) {
		WriteFileResult result =null;
		// As in readFile, a null response maps to CMD_WRITE_FAILED instead of null.
		WriteFileCommand.WriteFileResponse fr = execute(new WriteFileCommand(fileName, offset, writeData));
		if(fr !=null){
			result = new WriteFileResult(fr.getResultCode());
		}else{
			result = new WriteFileResult(WriteFileResult.WriteFileResultCode.CMD_WRITE_FAILED);
		}
		return result;
	}

	@Override
	public StorageResult addRecord(String recordName, byte[] recordData) {
		// Reads the result straight from the response, with no null-response fallback like the
		// file methods have.
		AddRecordCommand.AddRecordResponse cmd = execute(new AddRecordCommand(recordName, recordData));
		return cmd.getResult();
	}

	@Override
	public boolean initializeRecord(String recordName, int recordSize, int recordCount, int fieldIndex, int fieldSize,
			int initType) {
		// Any exception from building or running the command, including a device-reported error,
		// is reported only as false and its cause is discarded.
		try {
			execute(new InitRecordCommand(recordName, recordSize, recordCount, fieldIndex, fieldSize, initType));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public byte[] fetchRecord(String recordName, int recordIndex, String offset, String len) {
		// The offset and len arguments are passed to the command as strings, unlike readFile's
		// integer offset, and the record bytes are returned as the response holds them.
		FetchRecordCommand.FetchRecordResponse cmd = execute(new FetchRecordCommand(recordName, recordIndex,
				offset, len));
		return cmd.getRecord();
	}

	@Override
	public StorageResult updateRecord(String recordName, int recordIndex, String operateType, String offset,
			byte[]value) {
		UpdateRecordCommand.UpdateRecordResponse cmd = execute(new UpdateRecordCommand(recordName,
				recordIndex, operateType, offset,value));
		return cmd.getResult();
	}

	@Override
	public int fetchRecordCount(String recordName) {
		// Returns the record count parsed from the device response.
		FetchRecordCountCommand.FetchRecordCountResponse cmd = execute(new FetchRecordCountCommand(recordName));
		return cmd.getCount();
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_STORAGE;
	}

	@Override
	public boolean isStandardModule() {
		// Reports itself as a standard module with no extended type name, whereas PrinterModule
		// returns false here.
		return true;
	}

	@Override
	public String getExModuleType() {
		return null;
	}

}
