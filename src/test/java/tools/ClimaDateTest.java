/*
 * Checks ClimaDate.main from end to end. A class-level setup writes two small NetCDF-3 files, each
 * holding a tp variable, into one temporary folder. Each test then runs main on a latitude, a
 * longitude and that folder, and captures what it prints to standard out. It compares the per-file
 * sums against values worked out by hand from the formula in the setup comment.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

public class ClimaDateTest {

    /**
     * Shared by all tests: it is set once in writeFiles before any test runs and is not deleted
     * here.
     */
    private static File dir;

    // two files on the grid latitude 50.25, 50.0 by longitude 5.0, 5.25; tp at time t, index (i, j) is base + t + i * 0.1 + j * 0.01
    @BeforeClass
    public static void writeFiles() throws Exception {
        dir = Files.createTempDirectory("climadate").toFile();
        write("era_tp_201701.nc", 2, 1);
        // The second file has one more time step and a higher base, so its sum is always the
        // larger one. Sorted output therefore puts the first file's sum first.
        write("era_tp_201702.nc", 3, 2);
    }

    private static void write(String name, int times, double base) throws Exception {
        NetcdfFileWriter writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, new File(dir, name).getPath());
        writer.addDimension(null, "time", times);
        writer.addDimension(null, "latitude", 2);
        writer.addDimension(null, "longitude", 2);
        Variable tp = writer.addVariable(null, "tp", DataType.DOUBLE, "time latitude longitude");
        Variable lat = writer.addVariable(null, "latitude", DataType.DOUBLE, "latitude");
        Variable lon = writer.addVariable(null, "longitude", DataType.DOUBLE, "longitude");
        // create() ends define mode, so every write below must come after it.
        writer.create();
        double[] values = new double[times * 4];
        // k / 4 is the time index, because each step holds 2 x 2 values. k / 2 % 2 is the latitude
        // index and k % 2 is the longitude index, matching row-major time, latitude, longitude
        // order. For example, k = 5 gives time 1, latitude 0, longitude 1, so the value is base +
        // 1 + 0.01.
        for (int k = 0; k < values.length; k++) values[k] = base + k / 4 + (k / 2 % 2) * 0.1 + (k % 2) * 0.01;
        writer.write(tp, Array.factory(DataType.DOUBLE, new int[] {times, 2, 2}, values));
        // Latitudes are written descending, so index 0 is 50.25.
        writer.write(lat, Array.factory(DataType.DOUBLE, new int[] {2}, new double[] {50.25, 50.0}));
        writer.write(lon, Array.factory(DataType.DOUBLE, new int[] {2}, new double[] {5.0, 5.25}));
        writer.close();
    }

    // the sums that main prints, sorted, after checking the closing blank line and STOP
    private static double[] run(String lat, String lon) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            ClimaDate.main(new String[] {lat, lon, dir.getPath()});
        } finally {
            // Restored in finally so that a failing main still leaves System.out working for later
            // tests.
            System.setOut(out);
        }
        // trim drops the newline after STOP, so STOP is the last element.
        String[] lines = captured.toString().trim().split("\\R");
        assertEquals("STOP", lines[lines.length - 1]);
        assertEquals("", lines[lines.length - 2]);
        // Sorting removes any dependence on the order in which main visits the files.
        double[] sums = Arrays.stream(lines, 0, lines.length - 2).mapToDouble(Double::parseDouble).sorted().toArray();
        assertEquals(2, sums.length);
        return sums;
    }

    @Test
    public void printsEachFilesSumAtThePointTimes1000() throws Exception {
        // point (0, 1): 1.01 + 2.01, and 2.01 + 3.01 + 4.01
        double[] sums = run("50.25", "5.25");
        assertEquals(3020, sums[0], 1e-6);
        assertEquals(9030, sums[1], 1e-6);
    }

    @Test
    public void coordinatesBelowAGridValueStepUpToItAndPastTheGridFail() throws Exception {
        // 49.75 and 4.75 step up to 50.0 and 5.0, point (1, 0): 1.1 + 2.1, and 2.1 + 3.1 + 4.1
        double[] sums = run("49.75", "4.75");
        assertEquals(3200, sums[0], 1e-6);
        assertEquals(9300, sums[1], 1e-6);
        // 49.9 and 4.8, off the grid, step up to the same point
        assertEquals(3200, run("49.9", "4.8")[0], 1e-6);
        // 50.5 lies above both latitudes, so no grid value is at or above it.
        Exception e = assertThrows(Exception.class, () -> run("50.5", "5.0"));
        assertTrue(e.getMessage().contains("past every grid value"));
    }
}
