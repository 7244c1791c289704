/*
 * Runs K21 power and GPIO operations by the device model from Build.MODEL, compared without case.
 * On HI96 it reads and writes the sysfs gpio value and direction files directly. On X990, A9 and
 * i80 it calls the native X990 routines. Power for any other model goes to the native P990
 * routine. The sysfs helpers return 0 on success and -1 when a step throws, native results pass
 * back unchanged, and -1 also marks a model a method does not handle.
 */
package com.evretec.k21gpio;

import android.os.Build;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class K21GpioController 
{
	/**
	 * Read once when the object is built; every dispatch below compares against this value.
	 */
	private String model = Build.MODEL;
	public K21GpioController()
	{
		
	}
	
	/**
	 * On HI96 a native result of 1 becomes 0 and anything else becomes -1; other models return the
	 * native value as is. A9 and i80 drive pin 95 high, and any model not listed, like P990-XD,
	 * uses P990K21PowerOn.
	 */
	public int K21PowerOn()
	{
		if(model.equalsIgnoreCase("HI96"))
		{
			int ret = HI96K21PowerOn(1);
			if(ret == 1)
			{
				return 0;
			}
			else
			{
				return -1;
			}
		}
		else if(model.equalsIgnoreCase("X990"))
		{			
			return X990K21PowerOn(1);
		}
		else if(model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80") )
		{			
			return X990SetGpioValue(95, 1);   
		}else if( model.equalsIgnoreCase("P990-XD")){
			return P990K21PowerOn(1);
		}
		else
		{	
			return P990K21PowerOn(1);
		}
	}
	
	/**
	 * Mirrors K21PowerOn with value 0, using the same routes per model and the same HI96 mapping
	 * of 1 to 0.
	 */
	public int K21PowerOff()
	{
		if(model.equalsIgnoreCase("HI96"))
		{
			int ret = HI96K21PowerOn(0);
			if(ret == 1)
			{
				return 0;
			}
			else
			{
				return -1;
			}
		}
		else if(model.equalsIgnoreCase("X990"))
		{
			return X990K21PowerOn(0);
		}
		else if(model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80") )
		{			
			return X990SetGpioValue(95, 0);   
		}else if( model.equalsIgnoreCase("P990-XD")){
			return P990K21PowerOn(0);
		}
		else
		{	
			return P990K21PowerOn(0);
		}
	}
	
	/**
	 * A result of -1 can mean an unknown model or a failed HI96 read, so callers cannot tell the
	 * two apart.
	 */
	public int getSafeValue()
	{
		if (model.equalsIgnoreCase("HI96"))
		{
			return HI96GetGpioValue(28);
		}
		else if (model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("i80") || model.equalsIgnoreCase("A9"))
		{
			return X990GetGpioValue(3);
		}
		else
		{
			return -1;
		}
	}
	
	public int HI96GetGpioValue(int gpio)
	{
		int ret =1;
		
		try 
		{
			String fname="/sys/class/gpio/gpio"+gpio+"/value";
			FileInputStream fin = new FileInputStream(fname);
			
			// Only the first byte is read, so a file holding "1\n" yields "1" and parses to 1. A
			// byte that is not a digit makes Integer.valueOf throw, and the method returns -1.
			byte[] buffer =new byte[1]; 
			fin.read(buffer);
			String res = new String(buffer, "UTF-8");
			Log.d("", "res = "+res);
			fin.close();
			
			ret = Integer.valueOf(res);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ret = -1;
		}

		return ret;
	}

	private int HI96SetGpioValue(int gpio,int value)
	{
		int ret = 0;
		
		try 
		{
			String fname="/sys/class/gpio/gpio"+gpio+"/value";
			FileOutputStream fout = new FileOutputStream(fname);

			// The value is written as decimal text, so 1 becomes "1", the form sysfs gpio value
			// files take.
			String wstr = value+"";

			fout.write(wstr.getBytes());
			fout.flush();
			Log.d("", "write = "+value);
			fout.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ret = -1;
		}

		return ret;
	}
	
	public int setGpioDirectionIn()
	{
		if( model.equalsIgnoreCase("HI96"))
		{
			return HI96SetGpioDirection(28,"in");
		}else if(model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80") )
		{
			return X990SetGpioDir(3, 0, 1);
		}else
		{
			return -1;
		}
	}

	public int setGpioDirectionOut()
	{
		if(model.equalsIgnoreCase("HI96"))
		{
			return HI96SetGpioDirection(28,"out");
		}else if(model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80") )
		{
			return X990SetGpioDir(3, 1, 0);
		}else
		{
			return -1;
		}
	}
	
	/**
	 * This has no A9 or i80 branch, so those models get -1 even though both direction setters
	 * handle them.
	 */
	public int getGpioDirection()
	{
		int mdir = -1;
        if(model.equalsIgnoreCase("HI96"))
		{
			// sysfs ends the word with a newline, which is trimmed. A failed read gives an empty
			// string, which compares unequal to "in" and is reported as 1.
			mdir = "in".equalsIgnoreCase(HI96getGpioDirection(28).trim())?0:1;
		}else if(model.equalsIgnoreCase("X990"))
		{
			mdir = X990GetGpioDir(3);
		}
		return mdir;
	}

	/**
	 * The text is written unchecked, so callers must pass a word the direction file accepts, such
	 * as "in" or "out".
	 */
	public int HI96SetGpioDirection(int gpio_num,String direction)
	{
		int ret = 0;
		try 
		{
			String fname="/sys/class/gpio/gpio"+gpio_num+"/direction";
			FileOutputStream fout = new FileOutputStream(fname);
			
			fout.write(direction.getBytes());
			fout.flush();
			Log.d("", "write = "+direction);
			fout.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ret = -1;
		}
		
		return ret;
	}
	
	private String HI96getGpioDirection(int gpio_num)
	{
		String res = "";
		try {
			String fname="/sys/class/gpio/gpio"+gpio_num+"/direction";
			FileInputStream fin = new FileInputStream(fname);
			
			byte[] buffer =new byte[1024]; 
			// Reads at most 1024 bytes in one call and keeps exactly the count returned. An
			// end-of-file result of -1 makes the array allocation throw, which leaves res empty.
			int len = fin.read(buffer);
			byte[] data = new byte[len];
			System.arraycopy(buffer, 0, data, 0, len);
			res = new String(data, "UTF-8");
			Log.d("", "res = "+res);
			fin.close();
			
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * Writes to the same pin that getSafeValue reads: pin 28 through sysfs on HI96, pin 3 natively
	 * on X990, A9 and i80.
	 */
	public int safetyUpdateSystem(int value)
	{
		int ret = 0;
		
		if(model.equalsIgnoreCase("HI96"))
		{
			ret = HI96SetGpioValue(28, value);
		}
		else if(model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80"))
		{
		       ret = X990SetGpioValue(3, value);
		}
		else
		{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * These resolve from the k21power library loaded in the static block below; calling one whose
	 * symbol the library lacks throws UnsatisfiedLinkError.
	 */
	private native int HI96K21PowerOn(int value);
	public native int HI96GetTPINT();
	public native int HI96GetTPRST();
	public native int HI96GetInputValue();
	
	private native int X990K21PowerOn(int value);
	public native int P990K21PowerOn(int value);
	public native int P990K21Download(int on_off);
	public native int UsbOTGEn(int on_off);
	public native int ChargeLedOnOff(int on_off);
	
	public native int P990KeyHome(int on_off);
	public native int P990KeyFunc(int on_off);
	public native int P990KeyBack(int on_off);
	public native int P990KeyScan(int on_off);
	public native int P990KeyVolup(int on_off);
	public native int P990KeyCamera(int on_off);
	public native int P990KeyAppSwitch(int on_off);
	
	public native int X990SetGpioDir(int gpio_num,int dir,int pin_value);
	public native int X990SetGpioValue(int gpio_num,int pin_value);
	
	private native int X990GetGpioValue(int gpio_num);
	private native int X990GetGpioDir(int gpio_num);
	
	static
	{
		System.loadLibrary("k21power");
	}
}
