package com.pritavex.utilities.deviceinformation;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUUtilityFunctions;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({"deprecation", "unused"})
public class TUDeviceMetrics {
    /** The (long) key who's value is the amount of free memory available on the device. */
    public static final String MEMORY_FREE = "MEMORY_FREE";
    /** The (long) key who's value is the devices total memory. */
    public static final String MEMORY_TOTAL = "MEMORY_TOTAL";
    /** The (long) key who's value is the amount of memory used on the device. */
    public static final String MEMORY_USED = "MEMORY_USED";
    /** The (long) key who's value is the devices free disk storage. */
    public static final String DISK_FREE = "DISK_FREE";
    /** The (long) key who's value is the devices total disk storage. */
    public static final String DISK_TOTAL = "DISK_TOTAL";

    /**
     * This method retrieves and calculates the device's current CPU usage.
     * @return The devices CPU usage.
     */
    public static double getDeviceCPU()
    {
     double cpuUsage = 0;
        try
        {
            // The first line is the aggregate "cpu" line. The label is followed by two spaces, so
            // token 1 is empty. That puts user at 2, nice 3, system 4, idle 5, iowait 6, irq 7 and
            // softirq 8.
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();
            String[] toks = load.split(" ");
            long idle1 = Long.parseLong(toks[5]);
            long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7])
                    + Long.parseLong(toks[8]);
            // The counters are cumulative, so usage is measured as the change between two reads
            // taken about 360 ms apart.
            try {Thread.sleep(360);} catch (Exception e){}

            reader.seek(0);
            load = reader.readLine();
            reader.close();

            toks =  load.split(" ");

            long idle2 = Long.parseLong(toks[5]);
            long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            // Usage is the busy delta over the busy-plus-idle delta. For example, busy +30 and
            // idle +70 give 30/100 = 0.3, kept to 4 decimals with half-up rounding. A zero
            // denominator throws and yields the error code.
            BigDecimal cpuNumerator = new BigDecimal(cpu2-cpu1);
            BigDecimal cpuDenominator = new BigDecimal((cpu2+idle2)-(cpu1+idle1));

            cpuUsage = cpuNumerator.divide(cpuDenominator, 4, RoundingMode.HALF_UP).doubleValue();
        }
        catch (Exception e){
            e.printStackTrace();
            cpuUsage = TUException.getDefaultErrorCode();
        }
        return cpuUsage;
    }

    /**
     * This method returns the device's current memory statistics.
     * @return A dictionary with device memory statistics.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static Bundle getDeviceMemory(Context context)
    {
        long memoryFree = 0;
        long memoryTotal = 0;
        long memoryUsed = 0;

        // Before Jelly Bean the values are read from /proc/meminfo
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            String load = "";
            try {
                FileReader fileReader = new FileReader("/proc/meminfo");
                BufferedReader reader = new BufferedReader(fileReader, 8192);

                // The first two lines hold the total and the free memory
                for (int i = 0; i < 2; i++) {
                    // The leading space makes token 0 empty. "MemTotal: N kB MemFree: M kB" then
                    // puts N at index 2 and M at index 5.
                    load = load + " " + reader.readLine();
                }
                String[] toks = load.split("\\s+");
                for (String tok : toks) {
                    Log.i(load, tok + "\t");
                }
                // On IOException all three values stay 0. The file counts kB; the values are bytes.
                memoryTotal = Integer.valueOf(toks[2]).intValue() * 1024L;
                memoryFree = Integer.valueOf(toks[5]).intValue() * 1024L;
                memoryUsed = memoryTotal - memoryFree;
                reader.close();
            } catch (IOException ex) {
            }
        }
        else
        {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            memoryTotal = mi.totalMem;
            memoryFree = mi.availMem;
            memoryUsed = memoryTotal - memoryFree;
        }

        Bundle deviceMemory = new Bundle();
        deviceMemory.putLong(MEMORY_FREE, memoryFree);
        deviceMemory.putLong(MEMORY_USED,memoryUsed);
        deviceMemory.putLong(MEMORY_TOTAL, memoryTotal);
        return deviceMemory;
    }

    /**
     * This method returns information about the device's storage.
     * @return A dictionary containing information about the device's storage.
     */
    public static Bundle getDeviceStorage(Context context)
    {
        StatFs rootDir = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        StatFs externalDir = null;
        long storageFree = 0;
        long storageTotal = 0;
        long storageUsed = 0;

        // externalDir is created under the same condition that later adds it to the totals, so it
        // is non-null wherever it is used.
        if(TUUtilityFunctions.advancedCheckforPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            externalDir= new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());


        // The long getters need API 18. The older path casts to long before multiplying, since for
        // example 2,000,000 blocks of 4096 bytes exceed the int range.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            storageTotal = rootDir.getBlockCountLong() * rootDir.getBlockSizeLong();
            storageFree = rootDir.getAvailableBlocksLong() * rootDir.getBlockSizeLong();

            if(TUUtilityFunctions.advancedCheckforPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                storageTotal += externalDir.getBlockCountLong() * externalDir.getBlockSizeLong();
                storageFree += externalDir.getAvailableBlocksLong() * externalDir.getBlockSizeLong();
            }
        }
        else
        {
            storageTotal = (long) rootDir.getBlockCount() * rootDir.getBlockSize();
            storageFree = (long) rootDir.getAvailableBlocks() * rootDir.getBlockSize();

            if(TUUtilityFunctions.advancedCheckforPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                storageTotal += (long) externalDir.getBlockCount() * externalDir.getBlockSize();
                storageFree += (long) externalDir.getAvailableBlocks() * externalDir.getBlockSize();
            }
        }
        storageUsed = storageTotal - storageFree;

        Bundle deviceStorage = new Bundle();
        deviceStorage.putLong(DISK_FREE, storageFree);
        deviceStorage.putLong(DISK_TOTAL, storageTotal);
        return deviceStorage;
    }

    /**
     * This method returns the total ram in a human readable format(e.g 512 MB).
     *
     * @return The total ram in String format.
     */
    public static String getDeviceTotalRAMasString() {
        String ram = null;
        try {
            double totalRAM = parseSystemFileForTotalRAM();

            ram = formatRAMintoString(totalRAM);
        } catch (Exception c) {
        }
        return ram;
    }

    /**
     * This method returns the total RAM on the device in KB.
     */
    public static long getDeviceTotalRAM()            {
        double totalRAM = TUException.getDefaultErrorCode();
        try {
            totalRAM = parseSystemFileForTotalRAM();
        } catch (Exception c) {
            totalRAM = TUException.getDefaultErrorCode();
        }

        // The error code passes through unchanged as a long.
        return Double.valueOf(totalRAM).longValue();
    }

    /**
     * This private method returns the total ram of the device.
     *
     * @return The the device ram in the number of kilobytes.
     */
    private static Double parseSystemFileForTotalRAM()
    {
        // The first line of /proc/meminfo is MemTotal in kB. The loop keeps the last run of
        // digits. A line with no digits makes the parse throw NumberFormatException, which is not
        // caught here. Both callers catch Exception.
        double totalRAM = TUException.getDefaultErrorCode();
        RandomAccessFile reader = null;
        String load = null;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();

            totalRAM = Double.parseDouble(value);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return totalRAM;
    }

    /**
     * This method will take the amount of ram as kilobytes and turn it into a human readable string.
     *
     * @param totalRAM The amount of ram in kilobytes.
     * @return The ram in a human readable string.
     */
    private static String formatRAMintoString(double totalRAM){
        String ram = null;
        // The error code maps to null.
        if(totalRAM == TUException.getDefaultErrorCode())
            return ram;
        try {
            DecimalFormat df = new DecimalFormat("#.##");
            // The input is in kB, so each division by a further 1024 moves one unit up. For
            // example, 3,000,000 kB gives gigabytes ≈ 2.86, shown as "2.86 GB".
            double megabytes = totalRAM/1024;
            double gigabytes = totalRAM/1048576;
            double terabytes = totalRAM/1073741824;

            // The comparisons are strict, so exactly 1,048,576 kB gives gigabytes = 1 and is shown as
            // "1024 MB".
            if(terabytes > 1)
                ram = df.format(terabytes).concat(" TB");
            else if(gigabytes > 1)
                ram = df.format(gigabytes).concat(" GB");
            else if(megabytes > 1)
                ram = df.format(megabytes).concat(" MB");
            else
                ram = df.format(totalRAM).concat(" KB");

        }catch (Exception e){}

        return ram;
    }
}
