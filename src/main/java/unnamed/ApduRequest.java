package unnamed;

/**
 * A ApduRequest object contains the byte array data which can be sent to the
 * connected device to communicate. These are the requests parameters which are
 * sent to the device to communicate.
 * 
 * 
 * 
 */

public final class ApduRequest
{

	/**
	 * byte[] that need to be sent on device.
	 */
	private byte[] data;

	/**
	 * indicates weather command is created or not.
	 */
	private boolean created;

	/**
	 * indicates if writing needed.
	 */
	private boolean writeNeeded;

	/**
	 * returns the packet data.
	 * 
	 * @return byte[]
	 */
	public final byte[] getData()
	{
		return data;
	}

	/**
	 * sets the packet data.
	 * 
	 * @param data
	 *            <code>byte[]</code>
	 */
	public final void setData(byte[] data)
	{
		this.data = data;
	}

	/**
	 * returns the created attribute value.
	 * 
	 * @return
	 */
	private boolean isCreated()
	{
		return created;
	}

	/**
	 * marks the command as created; the argument is not used.
	 * 
	 * @param commandCreated
	 */
	public final void setCreated(boolean commandCreated)
	{
		this.created = true;
	}

	/**
	 * returns the writeNeeded.
	 * 
	 * @return
	 */
	private boolean isWriteNeeded()
	{
		return writeNeeded;
	}

	/**
	 * sets the writeNeeded.
	 * 
	 * @param writeNeeded
	 */
	private void setWriteNeeded(boolean writeNeeded)
	{
		this.writeNeeded = writeNeeded;
	}

}
