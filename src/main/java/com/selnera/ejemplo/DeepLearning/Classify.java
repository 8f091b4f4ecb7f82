package com.selnera.ejemplo.DeepLearning;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.selnera.ejemplo.R;
import com.selnera.ejemplo.Utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class Classify {
    private static String APP_path_sd = Environment.getExternalStorageDirectory().getAbsolutePath()+"/SelneRa";

    /**
     * Returns the indices of the three highest outputs, best first. Any failure in loading,
     * vectorizing or predicting returns {9999, 9999, 9999}, so callers must treat 9999 as "no
     * result".
     */
    public static int[] Recognize(Context pCtx, File pImageFile) {
        int[] maxValueIndex = {9999, 9999, 9999};

        try {
            // The 28 here must match the input size the model's first layer expects: 28 * 28 = 784
            // values.
            Double[] imageVectorized = vectorizeImage(pImageFile, 28);
            //Load the model from filename
            NeuralNetParametrization params = new NeuralNetParametrization(pCtx, pCtx.getString(R.string.appName)+"_mod.json");


            IA ia = new IA(params);

            //this gives the double values output on the last layer, one per possible class
            Double[] outputs = ia.computePredictions(imageVectorized);




            //Get the indices of the three highest values on the final layer
            try{
                // A failure here, such as fewer than three outputs, is swallowed and leaves the
                // 9999 defaults.
                maxValueIndex = getThreeOutput(outputs);
            }catch (Exception ex){
            }

        }catch (IOException ex){
            return maxValueIndex;
        }catch (Exception e1){
            return maxValueIndex;
        }

        return maxValueIndex;
    }

    private static int[] getThreeOutput(Double[] outpuValues){
        int[] returnValues=new int[3];
        //copy the array
        Double[] copyOutputValues=outpuValues.clone();
        // Sorts a copy ascending so the original keeps the class order the indices refer to.
        Arrays.sort(copyOutputValues,0,outpuValues.length);
        //find the three maximum values
        for(int i=0;i<outpuValues.length;i++){
            // This compares boxed Doubles with ==, so it matches by object identity; it works
            // because the sorted copy holds the same objects. If two outputs share a rank, the
            // later index wins.
            if(outpuValues[i]==copyOutputValues[outpuValues.length-1])
                returnValues[0]=i;
            if(outpuValues[i]==copyOutputValues[outpuValues.length-2])
                returnValues[1]=i;
            if(outpuValues[i]==copyOutputValues[outpuValues.length-3])
                returnValues[2]=i;
        }
        //returns the indices of the three maximum values
        return returnValues;
    }

    //This method will convert the image into an array, which will represent each pixel into the values from 0.0 to 1.0
    static Double[] vectorizeImage(File pImageFile, int inputSize) {
        //First we gonna resize our image into 28x28
        Bitmap resizedBMap = ImageUtils.resizeImage(pImageFile, 28f, 28f);

        //Initialize the array
        Double[] imageVector = new Double[inputSize * inputSize];
        int indexCount = 0;

        //Start vectorizing the given image
        for(int i = 0; i < inputSize; i++) {
            for(int j = 0; j < inputSize; j++) {
                // getPixel takes (x, y), so i walks columns and the vector is filled column by
                // column, not row by row.
                int pixel = resizedBMap.getPixel(i, j);

                // Masks out alpha and keeps each 8-bit channel, so r, g and b each range over
                // 0..255.
                double r = (pixel & 0x00ff0000) >> 16;
                double g = (pixel & 0x0000ff00) >> 8;
                double b = (pixel & 0x000000ff);

                //This line will conver the value of the pixel
                //into values from 0.0 to 1.0. We do this by dividing the value from 0.0 to 255.0
                //and grayscaling them into one value. This is one of the formulas.
                double grayValue = ((0.299 * r + 0.587 * g + 0.114 * b)) / 255;
                imageVector[indexCount] = grayValue;

                //Increment the index of our array.
                indexCount ++;
            }
        }

        //Here, we should get the result of the image into an array of vectors representing
        //the pixel values from 0.0 to 1.0
        return imageVector;
    }
}
