package tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.stream.DoubleStream;

import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.rdd.RDD;
import org.dia.core.SciSparkContext;
import org.dia.core.SciTensor;
import org.json.JSONObject;

import scala.Tuple2;
import scala.collection.JavaConversions;
import scala.collection.Seq;
import scala.collection.immutable.$colon$colon;
import scala.collection.immutable.List;
import scala.collection.immutable.Nil$;

import ucar.ma2.InvalidRangeException;

// to use the lambda function inside java memory it need the serializable function 
public class ClimaDate {
 
    public static void main(String[] args) throws IOException, InvalidRangeException {
 
        SparkConf conf = new SparkConf().setAppName("SciSparkTest").setMaster("local[*]");
        SciSparkContext ssc = new SciSparkContext(conf);
        // Builds the Scala list tp :: latitude :: longitude :: Nil. The raw casts are there
        // because Java cannot spell the Scala cons types.
        List<String> varList = (List<String>) new $colon$colon("tp", (List<String>) new $colon$colon("latitude",
                (List<String>) new $colon$colon("longitude", (List) Nil$.MODULE$)));
        // calling the code from sci to read the files 
        RDD<SciTensor> srdd = ssc.netcdfDFSFiles(args[2], varList, 1);
        JavaRDD<SciTensor> javad = srdd.toJavaRDD();
         
        JavaRDD<SciTensor> labeled = javad.map((tensor) -> {
            // The last "/" segment of SOURCE is the file name.
            String[] splitted = tensor.metaData().get("SOURCE").toString().split("/");
            String last = splitted[splitted.length -1];
            // Keeps the six characters just before the last four of the file name, e.g. a
            // 20-character name yields characters 10 to 15. Names shorter than ten characters make
            // substring throw.
            String date = last.substring(last.length() - 10, last.length() -4);
            java.util.List<Tuple2<String, String>> metaData = new ArrayList<Tuple2<String, String>>();
            metaData.add(new Tuple2<String,String>("DATE",date));
            // seq for iterate over the metadata, transform java.list to scala list 
            Seq<Tuple2<String, String>> metaDataVar = JavaConversions.asScalaBuffer(metaData).seq();
            tensor.insertDictionary(metaDataVar);
            return tensor;
        });
       
       JavaRDD<Double> var = labeled.map((tensor)-> {
            java.util.List<Double> dList = new ArrayList<Double>();
            int leng = tensor.apply("tp").shape()[0];
            double sum = 0;
            // select the latitude/longitude value
            double[] latArray = tensor.apply("latitude").data();
            double[] lonArray = tensor.apply("longitude").data();
            // args is captured by the closure and parsed again for every tensor.
            double lat = Double.parseDouble(args[0]); // must be within the file
            double lon = Double.parseDouble(args[1]); 
            int indLat = findFor(latArray, lat); // return the index of the lat value 
            int indLon = findFor(lonArray, lon); // return the index of the lon value 
            for (int i = 0; i < leng; i++){
                // save the information in a list temporal //
                java.util.List<Object> tempist = new ArrayList<Object>();
                tempist.add(i);
                tempist.add(indLat);
                tempist.add(indLon);
                Seq<Object> seq = JavaConversions.asScalaBuffer(tempist).seq();
                // transform the list temporal(tempist) to scala list 
                // save the information //
                dList.add(tensor.apply("tp").apply().apply(seq));
            }
            // accumulate the information
            for (Double d: dList) sum+=d;
            // save the summarize information // 
            HashMap<String,Double> hmap = new HashMap<String, Double>();
            hmap.put(tensor.metaData().get("DATE").toString(),sum);
            return sum*1000;
        });
        // collect pulls every scaled sum into the driver's memory.
        java.util.List<Double> listV = var.collect();
        JSONObject obj = new JSONObject();
       
        for(Double sum: listV) System.out.println(sum);
        System.out.println("\nSTOP");

    } 

    // index of the coordinate, stepping it up to the next multiple of 0.25 until it appears in the array
    private static int findFor(double[] coordArray, double coord){
        // Matching is exact double equality against the quarter-degree grid, e.g. 10.0 or 10.1
        // against [10.25, 10.5] matches 10.25 at index 0; past the largest grid value it throws.
        if (DoubleStream.of(coordArray).anyMatch(x -> x == coord)){
            for (int i = 0; i< coordArray.length; i++){
                if (coordArray[i] == coord) return i;
            }
        }
        else {
            if (coord > DoubleStream.of(coordArray).max().getAsDouble())
                throw new IllegalArgumentException("coordinate " + coord + " is past every grid value");
            return findFor(coordArray, Math.floor(coord * 4 + 1) / 4);

        }
        // Never reached, because a confirmed match always returns inside the loop. It is needed
        // only so the method compiles.
        return 0;
    }

}
