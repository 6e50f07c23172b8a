/*
 * Takes a one-shot snapshot of device resources in its constructor: CPU load from /proc/stat
 * counters kept in the default SharedPreferences, CPU model and BogoMIPS from /proc/cpuinfo, RAM
 * from ActivityManager and /proc/meminfo, storage from StatFs, and the cache size stored under
 * "cache_size". Numeric fields are filled first, then turned into display strings by sizeString
 * and percentsString, which show the sentinel -15 as "n/a" and any other negative as "loading".
 * The static helpers also work alone for other callers; cpuUsage writes its samples back to
 * preferences, and cacheSize asks CacheService to count each time it has a context.
 */
package ru.obrera.aura.body;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

import ru.obrera.aura.AuraDeveloper;
import ru.obrera.aura.shared.Aura;

public class BodyInfo {

    /**
     * Unit labels indexed by how many times sizeString divided by 1024; the last index caps the
     * loop, so anything larger stays in that unit.
     */
    public static final int[] suffixes = {
        R.string.memory_b,
        R.string.memory_kb,
        R.string.memory_mb,
        R.string.memory_gb,
        R.string.memory_tb
    };

    /**
     * Kept only so cpuInfo can look up the "n/a" string on a read error.
     */
    private Context context;

    /**
     * -1 when no count has been stored yet, which sizeString shows as "loading".
     */
    public long cacheSize;
    public String cacheSizeString;
    
    public long externalMemoryTotal;
    public long externalMemorySize;
    public String externalMemorySizeString;
    public String externalMemoryState;
    public String externalMemoryTotalString;
    
    public String cpuCountString;
    public String cpuMIPS;
    public String cpuModel;
    public String cpuUsageString;
    public String cpuUptimeString;
    
    public long internalMemoryTotal;
    public long internalMemorySize;
    public String internalMemorySizeString;
    public String internalMemoryTotalString;
    
    public long ramMemoryTotal;
    public long ramMemorySize;
    public String ramMemorySizeString;
    public String ramMemoryTotalString;

    public long cpuUptime;
    public int cpuCount;

    /**
     * 0..100 normally, -15 on a read error, or the developer override; percentsString caps
     * anything above 100.
     */
    public int cpuUsage; // percents


    public BodyInfo(Context context) {
        this.context = context;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        
        cpuUsage = cpuUsage(context, sharedPreferences);
        cpuInfo();                 
        // availableProcessors is floored at 1, so the shown count is never zero.
        cpuCount = Math.max(1, Runtime.getRuntime().availableProcessors());
        
        internalMemorySize = internalAvailableSize(context);
        externalMemorySize= externalAvailableSize(context);
        
        	
        internalMemoryTotal = internalTotal(context);
        externalMemoryTotal = externalTotal(context);

        ramMemorySize = ramAvailableSize(context);
        ramMemoryTotal = ramTotal(context);

        // Each known Environment state maps to its own label; any other value, including a null
        // state (safe because equals is called on the constant), gets the unmounted label.
        String state = Aura.getExternalStorageState();
        if (Environment.MEDIA_BAD_REMOVAL.equals(state)) {
            externalMemoryState = l(context, R.string.body_external_bad_removal);
        } else if (Environment.MEDIA_CHECKING.equals(state)) {
            externalMemoryState = l(context, R.string.body_external_checking);
        } else if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalMemoryState = l(context, R.string.body_external_mounted);
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            externalMemoryState = l(context, R.string.body_external_mounted_ro);
        } else if (Environment.MEDIA_NOFS.equals(state)) {
            externalMemoryState = l(context, R.string.body_external_nofs);
        } else if (Environment.MEDIA_REMOVED.equals(state)) {
            externalMemoryState = l(context, R.string.body_external_removed);
        } else if (Environment.MEDIA_SHARED.equals(state)) {
            externalMemoryState = l(context, R.string.body_external_shared);
        } else if (Environment.MEDIA_UNMOUNTABLE.equals(state)) {
            externalMemoryState = l(context, R.string.body_external_unmountable);
        } else {
            externalMemoryState = l(context, R.string.body_external_unmounted);
        }

        // Starts a CacheService count and returns the value already stored, so the size shown may
        // come from an earlier count.
        cacheSize = cacheSize(context, sharedPreferences);

        // cpuInfo has already run and reset cpuMIPS, so the developer value set here is not
        // overwritten.
        if (AuraDeveloper.developerMode(context)) {
            cpuMIPS = AuraDeveloper.cpuMIPS;
        }

        // converting sizes to strings

        cpuUsageString = percentsString(context, cpuUsage);

        cpuCountString = Integer.valueOf(cpuCount).toString();

        // cpuUptime holds elapsedRealtime, milliseconds since boot including deep sleep.
        cpuUptimeString = Aura.durationLongString(context, cpuUptime);

        ramMemorySizeString = sizeString(context, ramMemorySize);
        internalMemorySizeString = sizeString(context, internalMemorySize);
        externalMemorySizeString = sizeString(context, externalMemorySize);

        cacheSizeString = sizeString(context, cacheSize);
          
        ramMemoryTotalString = sizeString(context, ramMemoryTotal);
        internalMemoryTotalString = sizeString(context, internalMemoryTotal);
        externalMemoryTotalString = sizeString(context, externalMemoryTotal);
    }



    /**
     * Divides by 1024 while the value is above 1024 and a larger unit exists, keeping the last
     * remainder scaled to thousandths (remainder / 1.024, at most 999). Example: 1,572,864 bytes →
     * 1536 KB → 1 with remainder 512, fractional 500 → "1.50 MB". Values of 100 or more show no
     * decimals, 10–99 show one, below 10 two. Exactly 1024 is not divided and stays "1024 B";
     * negatives skip the loop and become "n/a" (-15) or "loading".
     */
    public static String sizeString(Context context, long size) {
        int suffix = 0;
        int fractional = 0;
        while (size > 1024  &&  suffix < suffixes.length - 1) {
            fractional = (int) Math.round((size % 1024) / 1.024);
            size /= 1024;
            suffix++;
        }
        return (size == -15)? l(context, R.string.na)
                : (size < 0)? l(context, R.string.loading)
                : (suffix == 0)? "" + size + " " + l(context, R.string.memory_b)
                : (size >= 100)? "" + size + " " + l(context, suffixes[suffix])
                : (size >= 10)? "" + size + "." + (fractional / 100 % 10) + " " + l(context, suffixes[suffix])
                : "" + size + "." + (fractional / 100 % 10) + (fractional / 10 % 10) + " " + l(context, suffixes[suffix]);
    }


    /**
     * Values above 100 are shown as 100%; -15 becomes "n/a" and other negatives "loading".
     */
    public static String percentsString(Context context, long percents) {
        if (percents > 100) {
        	percents  = 100;
        }
        return (percents == -15)? l(context, R.string.na)
                : (percents < 0)? l(context, R.string.loading)
                : percents + "%";
    }


    public static long cacheSize(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return cacheSize(context, preferences);
    }


    /**
     * A null context skips the CacheService count, letting the setter below compare against the
     * stored value without starting a count; -1 means nothing stored.
     */
    public static long cacheSize(Context context, SharedPreferences preferences) {
        if (context != null) {
            CacheService.count(context);
        }
        return preferences.getLong("cache_size", -1);
    }


    /**
     * Writes only when the value changed, so a repeated size costs no synchronous commit; returns
     * the size it was given.
     */
    public static long cacheSize(SharedPreferences preferences, long size) {
        if (cacheSize(null, preferences) != size) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("cache_size", size);
            editor.commit();
        }
        return size;
    }


    public static String cacheSizeString(Context context) {
        return sizeString(context, cacheSize(context));
    }


    public static long ramAvailableSize(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes, matching the other sizes passed to sizeString.
        return memoryInfo.availMem;
    }


    public static long internalAvailableSize(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Casting to long before multiplying keeps block count × block size from overflowing int
        // on large storage.
        return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }


    /**
     * Any exception from the external storage query becomes -15, shown as "n/a".
     */
    public static long externalAvailableSize(Context context) {
    	long size = -15; // default error
        try {
            size = tryGetExternalAvailableSize(context);
        } catch (Exception e) {
        }
        return size;
    }


    public static long tryGetExternalAvailableSize(Context context) {
        // Stays -15 unless storage is mounted and a directory is returned.
        long result = -15;
        String state = Aura.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File dir = Aura.getExternalStorageDirectory();
            if (dir != null) {
                StatFs statFs = new StatFs(dir.getAbsolutePath());
                result = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
            }
        }
        return result;
    }


    /**
     * Reads only the first line of /proc/meminfo, "MemTotal: N kB", and multiplies the second
     * token by 1024: "MemTotal: 1024000 kB" gives 1,048,576,000 bytes. Any failure, including an
     * empty file (null line), leaves -15.
     */
    public static long ramTotal(Context context) {
        long result = -15;

        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            String line = reader.readLine();
            reader.close();

            String[] tokens = line.split("\\s+");
            result = Long.valueOf(tokens[1]) * 1024;
        } catch (Exception e) {
            // return default value
        }
        return result;
    }


    public static long internalTotal(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return (long) statFs.getBlockCount() * statFs.getBlockSize();
    }


    /**
     * Same mount and directory checks as tryGetExternalAvailableSize, but uses the total block
     * count; -15 when not mounted.
     */
    public static long externalTotal(Context context) {
    	long size = -15; // default error
        String state = Aura.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File dir = Aura.getExternalStorageDirectory();
            if (dir != null) {
                StatFs statFs = new StatFs(dir.getAbsolutePath());
                size = (long) statFs.getBlockCount() * statFs.getBlockSize();
            }
        }
        return size;
    }


    public static int cpuUsage(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return cpuUsage(context, sharedPreferences);
    }


    /**
     * Derives CPU load from the aggregate cpu line of /proc/stat using two snapshots in
     * preferences: the "…0" keys (beginning) and "…1" keys (last sample), plus the last computed
     * percentage. Busy time is user+nice+system+iowait+irq+softirq and idle is the idle counter;
     * load is busy delta over total delta between snapshots. In developer mode the override is
     * returned without reading anything.
     */
    public static int cpuUsage(Context context, SharedPreferences sharedPreferences) {
        if (AuraDeveloper.developerMode(context)) {
            return AuraDeveloper.cpuUsage;
        }

        int result = -15; // default error

        RandomAccessFile reader = null;
        try
        {
            long beginningIdle = sharedPreferences.getLong("cpu_idle0", 0);
            long beginningCpu = sharedPreferences.getLong("cpu_cpu0", 0);
            long beginningTime = sharedPreferences.getLong("cpu_time0", 0);

            long lastIdle = sharedPreferences.getLong("cpu_idle1", 0);
            long lastCpu = sharedPreferences.getLong("cpu_cpu1", 0);
            long lastTime = sharedPreferences.getLong("cpu_time1", 0);
            // Stored with putInt below; the -1 default means no cached percentage yet.
            long lastUsage = sharedPreferences.getInt("cpu_usage1", -1);

            long currentTime = new Date().getTime();

            float usage = -15;
            long currentIdle = 0;
            long currentCpu = 0;

            // use last known usage if it's quite fresh (less than 4s)
            if (currentTime - lastTime < 4000L  &&  lastUsage >= 0) {
                // A sample under 4 s old is reused without reading /proc/stat; lastTime defaults
                // to 0, so a first run never returns here.
                return (int) lastUsage;
            }

            reader = new RandomAccessFile("/proc/stat", "r");
            String head = reader.readLine();
            // Splitting on a single space leaves an empty tokens[1] from the double space after
            // "cpu", so the counters start at index 2 and idle is tokens[5].
            String[] tokens = head.split(" ");
            currentIdle = Long.parseLong(tokens[5]);
            currentCpu = Long.parseLong(tokens[2]) + Long.parseLong(tokens[3]) + Long.parseLong(tokens[4])
                       + Long.parseLong(tokens[6]) + Long.parseLong(tokens[7]) + Long.parseLong(tokens[8]);
            currentTime = new Date().getTime();

            // calculate usage (in 100%) since start of suspending
            if (Aura.suspended(context)) {
                // While suspended, load is measured against the beginning snapshot and nothing is
                // saved, so the window keeps growing.
                usage = (float) (currentCpu - beginningCpu) / (currentCpu + currentIdle - (beginningCpu + beginningIdle));
            }

            // calculate usage (in 100%) since the last measurement
            else if (currentIdle >= lastIdle  &&  currentCpu >= lastCpu  &&  currentTime - lastTime >= 4000L) {
                // Example: busy rose by 300 and idle by 700 since the last sample → 300 / 1000 =
                // 0.3, stored as 30.
                usage = (float) (currentCpu - lastCpu) / (currentCpu + currentIdle - (lastCpu + lastIdle));
                // save current state
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Rotates the snapshots: the previous last sample becomes the beginning and the
                // current reading becomes the last.
                editor.putLong("cpu_idle0", lastIdle);
                editor.putLong("cpu_cpu0", lastCpu);
                editor.putLong("cpu_time0", lastTime);
                editor.putLong("cpu_idle1", currentIdle);
                editor.putLong("cpu_cpu1", currentCpu);
                editor.putLong("cpu_time1", currentTime);
                editor.putInt("cpu_usage1", Math.round(100f * usage));
                editor.commit();
            }

            // calculate usage (in 100%) since when measuring was started
            else if (currentIdle >= beginningIdle  &&  currentCpu >= beginningCpu) {
                // Reached when the last sample is under 4 s old with no cached percentage, or a
                // counter fell below the last sample; a beginning snapshot younger than 4 s falls
                // back to the cumulative since-boot ratio.
                if (currentTime - beginningTime < 4000L) { // don't grab statistics on short intervals
                    usage = (float) currentCpu / (currentCpu + currentIdle);
                } else {
                    usage = (float) (currentCpu - beginningCpu) / (currentCpu + currentIdle - (beginningCpu + beginningIdle));
                }
            }

            // counters went backwards: restart the statistics
            else {
                // A counter fell below both snapshots, as after a counter reset: use the
                // since-boot ratio, zero the beginning and store the current reading as the last
                // sample.
                usage = (float) currentCpu / (currentCpu + currentIdle);
                // save current state
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("cpu_idle0", 0);
                editor.putLong("cpu_cpu0", 0);
                editor.putLong("cpu_time0", 0);
                editor.putLong("cpu_idle1", currentIdle);
                editor.putLong("cpu_cpu1", currentCpu);
                editor.putLong("cpu_time1", currentTime);
                editor.putInt("cpu_usage1", Math.round(100f * usage));
                editor.commit();
            }

            // Converts the 0..1 ratio to a rounded percentage.
            result = Math.round(100f * usage);
        }
        catch (IOException ex)
        {
            // return default error
        }
        finally
        {
            if (reader != null)
            {
              try { reader.close(); } catch (IOException e) { }
            }
        }

        return result;
    }


    /**
     * Scans "key : value" lines and stops once both "Processor" and "BogoMIPS" are found. Keys
     * must match exactly, case included; if either is absent its field stays null. An IOException
     * sets both to "n/a".
     */
    public void cpuInfo() {
        cpuUptime = SystemClock.elapsedRealtime();
        cpuModel = null;
        cpuMIPS = null;

        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/cpuinfo", "r");

            String strLine;
            // Processor	: ARMv6-compatible processor rev 2 (v6l)
            // BogoMIPS	: 221.58

            while ((strLine = reader.readLine()) != null) {
               // The limit of 2 keeps any later colons inside the value and trims whitespace
               // around the first colon; lines without a colon are skipped.
               String[] temp = strLine.split("\\s*:\\s*", 2);
               if (temp == null || temp.length < 2) {
            	   continue;
               }
               	if ("Processor".equals(temp[0])) {
            	   cpuModel = temp[1];
               } else if ("BogoMIPS".equals(temp[0])) {
            	   cpuMIPS = temp[1];
               }
               if (cpuModel != null && cpuMIPS != null) {
            	   	break;
               }
            }
        } catch (IOException e) {
            cpuModel = l(context, R.string.na);
            cpuMIPS = cpuModel;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }


    public static String l(Context context, int id) {
        // Resolves a string resource; used for all unit, state and status texts in this class.
        return context.getResources().getString(id);
    }
}
