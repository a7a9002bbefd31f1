// Stand-in for the SciSpark library, which no registry serves: the variables of one NetCDF file as doubles, with metadata.
package org.dia.core;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import scala.Tuple2;
import scala.collection.JavaConversions;
import scala.collection.Seq;
import scala.collection.immutable.List;

import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public class SciTensor implements Serializable {

    private final HashMap<String, String> metaData = new HashMap<String, String>();
    private final HashMap<String, double[]> data = new HashMap<String, double[]>();
    private final HashMap<String, int[]> shapes = new HashMap<String, int[]>();
    private String selected;

    SciTensor(String source, NetcdfFile file, List<String> variables) throws IOException {
        metaData.put("SOURCE", source);
        for (String name : JavaConversions.seqAsJavaList(variables)) {
            Variable variable = file.findVariable(name);
            data.put(name, (double[]) variable.read().get1DJavaArray(double.class));
            shapes.put(name, variable.getShape());
        }
    }

    public HashMap<String, String> metaData() {
        return metaData;
    }

    public void insertDictionary(Seq<Tuple2<String, String>> pairs) {
        for (Tuple2<String, String> pair : JavaConversions.seqAsJavaList(pairs)) metaData.put(pair._1(), pair._2());
    }

    // selects a variable for shape(), data() and apply()
    public SciTensor apply(String name) {
        selected = name;
        return this;
    }

    public int[] shape() {
        return shapes.get(selected);
    }

    public double[] data() {
        return data.get(selected);
    }

    public SciTensor apply() {
        return this;
    }

    // the selected variable's value at these indices, in row-major order
    public double apply(Seq<Object> index) {
        int[] shape = shape();
        int offset = 0;
        for (int d = 0; d < shape.length; d++) offset = offset * shape[d] + (Integer) index.apply(d);
        return data()[offset];
    }
}
