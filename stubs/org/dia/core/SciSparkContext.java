// Stand-in for the SciSpark library, which no registry serves: reads NetCDF files into SciTensors through Spark.
package org.dia.core;

import org.apache.spark.SparkConf;
import org.apache.spark.SparkContext;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.rdd.RDD;

import scala.collection.immutable.List;

import ucar.nc2.NetcdfFile;
import ucar.nc2.dataset.NetcdfDataset;

public class SciSparkContext {

    private final JavaSparkContext sc;

    public SciSparkContext(SparkConf conf) {
        sc = JavaSparkContext.fromSparkContext(SparkContext.getOrCreate(conf));
    }

    // one tensor a file of the folder, holding the named variables; SOURCE is the file's path
    public RDD<SciTensor> netcdfDFSFiles(String path, List<String> variables, int partitions) {
        return sc.binaryFiles(path, partitions).map(file -> {
            try (NetcdfDataset dataset = new NetcdfDataset(NetcdfFile.openInMemory(file._1(), file._2().toArray()))) {
                return new SciTensor(file._1(), dataset, variables);
            }
        }).rdd();
    }
}
