package unnamed;

import com.pnsol.sdk.miura.emv.tlv.ISOUtil;
import com.pnsol.sdk.miura.logging.LogsEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides a set of methods for making generating device commands
 * (actually byte arrays that can be sent to the device)
 * 
 * 
 */
public final class ApduCommands
{

	public static String lastCommandName;

	public static List<com.pnsol.sdk.miura.logging.LogEntry> commandLog = new ArrayList<com.pnsol.sdk.miura.logging.LogEntry>();
	
	/** Builds a command carrying a data payload. */
	private static ApduRequest buildDataCommand(byte NAD, byte PCB, byte LEN, byte CLA,
			byte INS, byte P1, byte P2, byte[] data, byte LE)
			throws IOException
	{

		ByteArrayOutputStream requestPacketBuffer = new ByteArrayOutputStream();

		byte[] packet = {1, 0, 4, CLA, INS, P1, P2};

		ApduRequest request = new ApduRequest();

		try
		{
			if (data != null)
			{

				packet[2] += data.length + 1;
				requestPacketBuffer.write(packet, 0, 7);
				requestPacketBuffer.write((byte) data.length);
				requestPacketBuffer.write(data);
				requestPacketBuffer.write(0);
				// Compute checksum.
				byte[] packet_lrc = requestPacketBuffer.toByteArray();
				packet_lrc[2]++;

				byte lrc = 0;
				for (int i = 0; i < packet_lrc.length; i++)
				{
					lrc ^= packet_lrc[i];
				}

				requestPacketBuffer.reset();
				requestPacketBuffer.write(packet_lrc, 0, packet_lrc.length);
				requestPacketBuffer.write(lrc);

				request.setData(requestPacketBuffer.toByteArray());

				request.setCreated(true);

			}

		}
		catch (Exception e)
		{

			e.printStackTrace();
			requestPacketBuffer.close();
		}
		finally
		{

			requestPacketBuffer.close();

		}
		
		ApduCommands.commandLog.clear();
		commandLog.add(new com.pnsol.sdk.miura.logging.LogEntry(LogsEnum.log_request_command,ApduCommands.lastCommandName));
		commandLog.add(new com.pnsol.sdk.miura.logging.LogEntry(LogsEnum.log_request,ISOUtil.hexString(requestPacketBuffer.toByteArray())));
		
		return request;
	}// end of buildDataCommand


	/**
	 * This method build Apdu Command
	 */
	private static ApduRequest buildApduCommand(byte NAD, byte PCB, byte LEN, byte CLA,
			byte INS, byte P1, byte P2, byte[] data, byte LE)
			throws IOException
	{

		ByteArrayOutputStream requestPacketBuffer = new ByteArrayOutputStream();
		byte[] packet = {1, 0, 4, 0, -80, P1, P2};

		ApduRequest request = new ApduRequest();

		try
		{

			packet[2] += data.length + 1;
			requestPacketBuffer.write(packet, 0, 7);
			requestPacketBuffer.write((byte) data.length);
			requestPacketBuffer.write(data);

			byte[] packet_lrc;
			if (LE != 0)
			{
				requestPacketBuffer.write(LE);
				packet_lrc = requestPacketBuffer.toByteArray();
				packet_lrc[2]++;
			}
			else
			{
				packet_lrc = requestPacketBuffer.toByteArray();

			}

			// Compute checksum.

			byte lrc = 0;
			for (int i = 0; i < packet_lrc.length; i++)
			{
				lrc ^= packet_lrc[i];
			}

			requestPacketBuffer.reset();
			requestPacketBuffer.write(packet_lrc, 0, packet_lrc.length);
			requestPacketBuffer.write(lrc);

			request.setData(requestPacketBuffer.toByteArray());

			request.setCreated(true);

		}
		catch (Exception e)
		{

			e.printStackTrace();
			requestPacketBuffer.close();
		}
		finally
		{
			requestPacketBuffer.close();
		}
		
		ApduCommands.commandLog.clear();
		commandLog.add(new com.pnsol.sdk.miura.logging.LogEntry(LogsEnum.log_request_command,ApduCommands.lastCommandName));
		commandLog.add(new com.pnsol.sdk.miura.logging.LogEntry(LogsEnum.log_request,ISOUtil.hexString(requestPacketBuffer.toByteArray())));
		return request;
	}

	/**
	 * This method build No data command
	 */
	private static ApduRequest buildNoDataCommand(byte NAD, byte PCB, byte LEN, byte CLA,
			byte INS, byte P1, byte P2, byte LE)
			throws IOException
	{

		ByteArrayOutputStream requestPacketBuffer = new ByteArrayOutputStream();

		byte[] packet = {1, 0, 4, CLA, INS, P1, P2};

		ApduRequest request = new ApduRequest();

		try
		{

			requestPacketBuffer.write(packet, 0, 7);
			requestPacketBuffer.write(0);

			byte[] packet_lrc;

			packet_lrc = requestPacketBuffer.toByteArray();
			packet_lrc[2]++;

			// Compute checksum.
			byte lrc = 0;
			for (int i = 0; i < packet_lrc.length; i++)
			{
				lrc ^= packet_lrc[i];
			}

			requestPacketBuffer.reset();
			requestPacketBuffer.write(packet_lrc, 0, packet_lrc.length);
			requestPacketBuffer.write(lrc);

			request.setData(requestPacketBuffer.toByteArray());
			request.setCreated(true);

		}
		catch (Exception e)
		{

			e.printStackTrace();
			requestPacketBuffer.close();
		}

		finally
		{
			requestPacketBuffer.close();
		}
		
		
		ApduCommands.commandLog.clear();
		commandLog.add(new com.pnsol.sdk.miura.logging.LogEntry(LogsEnum.log_request_command,ApduCommands.lastCommandName));
		commandLog.add(new com.pnsol.sdk.miura.logging.LogEntry(LogsEnum.log_request,ISOUtil.hexString(requestPacketBuffer.toByteArray())));
		return request;
	}// end of buildnodatacommand

	/**
	 * Creates an instruction to display a text message on the screen of the device.
	 * 
	 * @param data the data
	 * 
	 * @return the apdu request
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static ApduRequest createDisplayText(byte[] data) throws IOException
	{

		lastCommandName = "createDisplayText";

		return buildDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 210,
				(byte) 1, (byte) 1, (byte) 0, data, (byte) 0);

	}

	/**
	 * Performs a reset of the device.
	 * 
	 * @return the apdu request
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static ApduRequest resetDevice() throws IOException
	{
		lastCommandName = "resetDevice";

		return buildNoDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 208,
				(byte) 0, (byte) 0, (byte) 0, (byte) 0);
	}

	/**
	 * Performs a reset of the device with P1 set to 1.
	 * 
	 * @return the apdu request
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static ApduRequest resetDeviceRestart() throws IOException
	{
		lastCommandName = "resetDevice";

		return buildNoDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 208,
				(byte) 0, (byte) 1, (byte) 0, (byte) 0);
	}

	/**
	 * This method get P2PEStatus
	 */
	public static ApduRequest getP2peStatus() throws IOException
	{
		lastCommandName = "P2PEStatus";
		return buildNoDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 238,
				(byte) 224, (byte) 0, (byte) 0, (byte) 0);

	}

	/**
	 * This method get Card Status
	 */
	public static ApduRequest getCardStatus(byte[] data, byte P1) throws IOException
	{
		lastCommandName = "CARD_STATUS";
		return buildDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 208,
				(byte) 96, P1, (byte) 0, data, (byte) 0);
	}

	/**
	 * This method get Configuration
	 */
	public static ApduRequest getConfiguration() throws IOException
	{

		lastCommandName = "GET_CONFIGURATION";

		return buildNoDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 208,
				(byte) 1, (byte) 0, (byte) 0, (byte) 0);
	}

	/**
	 * This method get Numeric Data
	 */
	public static ApduRequest getNumericData(byte[] data) throws IOException
	{

		lastCommandName = "GET_NUMERIC_DATA";
		return buildDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 210,
				(byte) 4, (byte) 0, (byte) 1, data, (byte) 0);
	}

	/**
	 * Method to get PAN
	 * @param data
	 * @return
	 * @throws IOException
	 */
	private static ApduRequest getSecurePan(byte[] data) throws IOException
	{
		lastCommandName = "GET_SECURE_PAN";

		return buildDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 210,
				(byte) 90, (byte) 0, (byte) 1, data, (byte) 0);
	}



	/**
	 * Method to display image
	 * @param data
	 * @return
	 * @throws IOException
	 */
	private static ApduRequest displayImage(byte[] data) throws IOException
	{

		lastCommandName = "DISPLAY_IMAGE";

		return buildDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 210,
				(byte) 210, (byte) 0, (byte) 1, data, (byte) 0);

	}

	/**
	 * Method to update Boot logo
	 * @param data
	 * @return
	 * @throws IOException
	 */
	private static ApduRequest updateBootLogo(byte[] data) throws IOException
	{

		lastCommandName = "UPDATE_BOOT_LOGO";

		return buildDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 210,
				(byte) 176, (byte) 0, (byte) 0, data, (byte) 0);

	}

	/**
	 * Method to print text
	 * @param data
	 * @return
	 * @throws IOException
	 */
	private static ApduRequest printText(byte[] data) throws IOException
	{

		lastCommandName = "PRINT_TEXT";

		return buildDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 210,
				(byte) 161, (byte) 0, (byte) 0, data, (byte) 0);

	}
	
	/**
	 * This method creates instruction to select and open the named binary file or list application
	 * identifiers.
	 * 
	 * @param P1 the p1
	 * 
	 * @param data the data
	 * 
	 * @return the apdu request
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static ApduRequest selectFile(byte P1, byte P2, byte[] data) throws IOException
	{

		lastCommandName = "SELECT_FILE";
		return buildDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 0,
				(byte) 164, P1, (byte) 0, data, (byte) 0);

	}

	/**
	 * This method is for Stream Binary for EMV.
	 * 
	 * @param P1
	 *            the p1
	 * @param P2
	 *            the p2
	 * @param data
	 *            the data
	 * @return the apdu request
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static ApduRequest streamBinary(byte P1, byte P2, byte[] data) throws IOException
	{
		lastCommandName = "STREAM_BINARY";
		return buildDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 0,
				(byte) 215, P1, (byte) 3, data, (byte) 0);
	}

	/**
	 * Method read binary
	 * @param offset
	 * @param length
	 * @return
	 * @throws IOException
	 */
	public static ApduRequest readBinary(int offset, int length) throws IOException
	{
		byte P1, P2;
		byte[] data = new byte[0];

		if (offset <= 0x7FFF)
		{
			P1 = (byte) (offset >> 8);
			P2 = (byte) offset;
		}
		else if (offset > 0x7FFF && offset <= 0x7FFFFF)
		{
			P1 = (byte) (((offset >> 16) & 0xFF) + 0x80);
			P2 = (byte) (offset >> 8);
			data = new byte[] { (byte) (offset & 0xff) };
		}
		else
		{
			P1 = 0;
			P2 = 0;
		}

		lastCommandName = "READ_BINARY";

		return buildApduCommand((byte) 1, (byte) 0, (byte) 4, (byte) 0, (byte) 176,
				P1, P2, data, (byte) length);
	}

	/**
	 * This method Get Keyboard Status
	 */
	public static ApduRequest getKeyboardStatus(byte p1) throws IOException
	{
		lastCommandName = "KEYBOARD_STATUS";
		return buildNoDataCommand((byte) 1, (byte) 0, (byte) 4,
				(byte) 208, (byte) 97, (byte) 1, (byte) 0, (byte) 0);
	}

	/**
	 * This method gets Battery Status
	 */
	public static ApduRequest getBatteryStatus() throws IOException
	{
		lastCommandName = "BATTERY_STATUS";
		return buildNoDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 208,
				(byte) 98, (byte) 0, (byte) 0, (byte) 0);
	}

	/**
	 * This method initializes P2PE
	 */
	public static ApduRequest initialiseP2pe() throws IOException
	{
		lastCommandName = "P2PE_INITIALISE";
		return buildNoDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 238,
				(byte) 225, (byte) 0, (byte) 0, (byte) 0);
	}

	/**
	 * This method Inject P2PE
	 */
	public static ApduRequest injectP2pe() throws IOException
	{
		lastCommandName = "P2PE_INJECT";
		return buildNoDataCommand((byte) 1, (byte) 0, (byte) 4,
				(byte) 238, (byte) 226, (byte) 0, (byte) 0, (byte) 0);

	}

	/**
	 * Method to get online pin
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static ApduRequest onlinePin(byte[] data) throws IOException
	{
		lastCommandName = "ONLINE_PIN";
		return buildDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 222,
				(byte) 214, (byte) 1, (byte) 0, data, (byte) 0);
	}

	/**
	 * This method Perform EMV Start Transaction
	 * 
	 * @param data
	 *            the data
	 * @return the apdu request
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static ApduRequest startTransaction(byte[] data) throws IOException
	{
		lastCommandName = "START_TRANSACTION";
		return buildDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 222,
				(byte) 209, (byte) 0, (byte) 0, data, (byte) 0);
	}

	/**
	 * This method Continue Transaction
	 * 
	 * @param data
	 *            the data
	 * @return the apdu request
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static ApduRequest continueTransaction(byte[] data) throws IOException
	{
		lastCommandName = "CONTINUE_TRANSACTION";
		return buildDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 222,
				(byte) 210, (byte) 0, (byte) 0, data, (byte) 0);
	}

	/**
	 * This method Continue Transaction
	 * 
	 * @return the apdu request
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static ApduRequest continueTransactionEmpty() throws IOException
	{
		lastCommandName = "CONTINUE_TRANSACTION";
		return buildNoDataCommand((byte) 1, (byte) 0, (byte) 4,
				(byte) 222, (byte) 210, (byte) 0, (byte) 0, (byte) 0);
	}

	/**
	 * This method get System Clock
	 */
	public static ApduRequest getSystemClock() throws IOException
	{
		lastCommandName = "SYSTEM_CLOCK";
		return buildNoDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 208,
				(byte) 16, (byte) 0, (byte) 0, (byte) 0);
	}

	/**
	 * This method set System Clock
	 */
	public static ApduRequest setSystemClock(byte[] data) throws IOException
	{
		lastCommandName = "SYSTEM_CLOCK";
		return buildDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 208,
				(byte) 16, (byte) 0, (byte) 0, data, (byte) 0);
	}

	/**
	 * This method gets System Log
	 */
	public static ApduRequest getSystemLog(byte p1, byte p2) throws IOException
	{
		lastCommandName = "SYSTEM_LOG";
		return buildNoDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 208,
				(byte) 225, (byte) 0, p2, (byte) 0);
	}

	public static ApduRequest getFullSystemLog() throws IOException
	{
		lastCommandName = "SYSTEM_LOG";
		return buildNoDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 208,
				(byte) 255, (byte) 0, (byte) 0, (byte) 0);
	}

	/**
	 * This method gets Disconnect
	 */
	public static ApduRequest disconnect() throws IOException
	{
		lastCommandName = "DISCONNECT";
		return buildNoDataCommand((byte) 1, (byte) 0, (byte) 4, (byte) 208,
				(byte) 192, (byte) 0, (byte) 0, (byte) 0);
	}

}
