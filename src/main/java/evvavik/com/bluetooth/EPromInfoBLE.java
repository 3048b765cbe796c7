/*
 * Parses an EEPROM information block received over BLE into device attributes. The constructor
 * does all the work: the high nibble of byte 1 picks the PID (1 to 9, anything else is invalid),
 * and for every PID except KL, bytes 2 to 9 fill in byte order, mode bits, memory count, start
 * address, user count and current user. The setter order matters: the byte-order flag must be set
 * before the two-byte fields are combined, and max_user before curUser is checked against it.
 * Callers read the results through the getters, and isValided reports whether parsing gave a
 * usable record.
 */
package evvavik.com.bluetooth;

import android.util.Log;

import evvavik.PID;
import evvavik.com.nfc.Helper;

public class EPromInfoBLE
{
	private int		max_memory	 = 0; //最大容量Memory數，有幾個Memory list

	private int		max_user		 = 0; 					// (有值) 多價量的，最大使用者數目

	private int		operationMode = 0; 					// (有值)  操作用的模式？

	private int		curUser		 = 0; 						// (有值) 目前使用者

	private int		device_type	 = 0; 					// 判斷機種用的

	private boolean BigEndian	 = false; 				// (有值)

	private int		mem_start_adr = 0; 				// Memory 起始位址

	private boolean	isValided	 = false;  				// EPROM Information 有效？

	private PID		curPID		 = PID.NULL; 			// 判斷EPROM的接頭是誰？

	private boolean	isLastMemoryMode = false; 		//(有值)要不要直接看目前加到哪裡

	private boolean	writeInitial = false; 				//(有值)填入初始值

	private boolean	realTime		 = false; 			//(有值)填入realTime值

	private boolean	isCardMode	 = false;			//(有值)卡片模式


	/**
	 * 解析EPROM資訊
	 */
	public EPromInfoBLE(byte[] rev)
	{
		Log.i("Curry_KP_6525","info: "+Helper.getHexStr (rev));
		int tempInfo[];
		// Null or one-byte input leaves PID NULL and the record invalid.
		if (rev != null && rev.length > 1)
		{
			tempInfo = new int[rev.length];
			// For PID values 1 to 9 the switch below overrides this validity.
			setValided(rev[0] == 0x02 ? true : false);
			for (int i = 0; i < rev.length; i++)
			{
				// Masking gives 0 to 255, because Java bytes are signed and 0xF1 would otherwise
				// read as -15.
				tempInfo[i] = (rev[i] & 0xFF);
				System.out.println (String.format ("0X%2X", tempInfo[i]));
			}

			// The high nibble selects the device family; for example, 0x35 / 16 = 3 gives KP.
			switch (tempInfo[1] / 16)
			{
				case 1:
					setCurPID (PID.KD);
					setValided (true);
					break;

				case 2:
					setCurPID(PID.KI);
					setValided (true);
					break;

				case 3:
					setCurPID (PID.KP);
					setValided (true);
					break;

				case 4:
					setCurPID (PID.KG);
					setValided (true);
					break;
				case 5:
					setCurPID (PID.KN);
					setValided (true);
					break;
				case 6:
					setCurPID (PID.KL);
					setValided (true);
					break;
				case 7:
					setCurPID (PID.KB);
					setValided (true);
					break;
				case 8:
					setCurPID (PID.OUWATCH);
					setValided (true);
					break;
				case 9:
					setCurPID (PID.HOSPITAL);
					setValided (true);
					break;
				default:
					setCurPID (PID.NULL);
					setValided (false);
					break;
			}

			if (isValided ())
			{
				switch (getCurPID ())
				{
					case KL:
						System.out.println ("KEY LOCK");
						// KL uses only byte 2, taken whole, as its device type.
						setDevice_type (tempInfo[2]);
						break;

					default:
						// A block shorter than 10 bytes throws ArrayIndexOutOfBoundsException and
						// is marked invalid, keeping any fields set before the throw.
						try
						{
							// Bit 4 of byte 6 selects the byte order, and must come before
							// setMax_memory and setMem_start_adr.
							setBigEndian ((tempInfo[6] & 0x10) == 0x10);
							setOperationMode (tempInfo[6]);
							setMax_memory (tempInfo[3], tempInfo[4]);
							setMem_start_adr (tempInfo[7], tempInfo[8]);
							setMax_user (tempInfo[5]);
							setDeviceFuncMode (tempInfo[6] & 0x0F);
							setCurUser (tempInfo[9]);
							// Keeps the low nibble; for example, 0x35 gives 5.
							setDevice_type (tempInfo[2] % 16);
						}
						catch (Exception e)
						{
							setValided (false);
						}
						break;
				}
			}

		}
		else
		{
			setCurPID (PID.NULL);
			setValided (false);
		}
	}


	/**
	 * Bit 3 means real time, bit 2 means write initial values, and bit 0 means card mode.
	 * Last-memory mode is inverted: it is on when bit 1 is clear.
	 */
	private void setDeviceFuncMode(int data)
	{
		setRealTime ((data & 0x08) == 0x08);
		setWriteInitial ((data & 0x04) == 0x04);
		setLastMemoryMode ((data & 0x02) == 0x00);
		setCardMode ((data & 0x01) == 0x01);
	}


	public PID getCurPID()
	{
		return curPID;
	}

	public void setCurPID(PID curPID)
	{
		this.curPID = curPID;
	}

	public boolean isValided()
	{
		return isValided;
	}

	public void setValided(boolean isValided)
	{
		this.isValided = isValided;
	}

	public boolean isBigEndian()
	{
		return BigEndian;
	}

	public void setBigEndian(boolean bigEndian)
	{
		BigEndian = bigEndian;
	}

	public int getDevice_type()
	{
		return device_type;
	}

	public void setDevice_type(int device_type)
	{
		this.device_type = device_type;
	}

	public int getMax_memory()
	{
		return max_memory;
	}

	public void setMax_memory(int max_memory)
	{
		this.max_memory = max_memory;
	}

	/**
	 * Combines two bytes into one value. With big-endian order, 0x01, 0x2C gives 300; with
	 * little-endian order the same bytes give 0x2C*256+1 = 11265.
	 */
	public void setMax_memory(int value1 , int value2)
	{
		if(isBigEndian())
		{
			this.max_memory = value1 * 256 + value2;
		}
		else
		{
			this.max_memory = value2 * 256 + value1;
		}
	}

	public int getMem_start_adr()
	{
		return mem_start_adr;
	}

	public void setMem_start_adr(int value1 , int value2)
	{
		if(isBigEndian())
		{
			this.mem_start_adr = value1 * 256 + value2;
		}
		else
		{
			this.mem_start_adr = value2 * 256 + value1;
		}
	}

	public int getMax_user()
	{
		return max_user;
	}

	public void setMax_user(int max_user)
	{

		this.max_user = max_user;
	}

	public boolean isWriteInitial()
	{
		return writeInitial;
	}

	public void setWriteInitial(boolean writeInitial)
	{
		this.writeInitial = writeInitial;
	}

	public boolean isRealTime()
	{
		return realTime;
	}

	public void setRealTime(boolean realTime)
	{
		this.realTime = realTime;
	}

	public int getCurUser()
	{
		return curUser;
	}

	/**
	 * A value of 0 or above max_user marks the record invalid and leaves curUser at its default;
	 * for example, with max_user 4, byte 9 = 5 is rejected.
	 */
	public void setCurUser(int curUser)
	{

		if (curUser == 0 || curUser > max_user)
		{
			setValided (false);
		}
		else
		{
			this.curUser = curUser;
		}
	}

	public int getOperationMode()
	{
		return operationMode;
	}

	public void setOperationMode(int operationMode)
	{
		// Keeps only bits 7 to 5; for example, 0xB5 gives 5.
		this.operationMode = (operationMode & 0xE0) >> 5;
	}

	public boolean isLastMemoryMode()
	{
		return isLastMemoryMode;
	}

	public void setLastMemoryMode(boolean isLastMemoryMode)
	{
		this.isLastMemoryMode = isLastMemoryMode;
	}

	public boolean isCardMode()
	{
		return isCardMode;
	}

	public void setCardMode(boolean isCardMode)
	{
		this.isCardMode = isCardMode;
	}


}
