/*
 * Loads a network's per-layer parameters from a JSON file in the app assets. The Context
 * constructor parses the file with json-simple into an array of NeuralNetLayerParametrization, one
 * per entry of the top-level "layersParametrizations" array and kept in file order, which is the
 * order IA applies the layers. Each layer carries an activation name, an offsets vector and a
 * weights matrix stored as one row per layer input.
 */
package com.selnera.ejemplo.DeepLearning;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NeuralNetParametrization {
    public NeuralNetLayerParametrization[] layersParametrizations;

    public NeuralNetParametrization(NeuralNetLayerParametrization[] layersParametrizations){
        this.layersParametrizations = layersParametrizations;
    }

    /**
     * Throws if the asset cannot be opened or parsed, or if its structure does not match what
     * deserializeJson casts to.
     */
    public NeuralNetParametrization(Context ctx, String filePath) throws Exception {
        this(deserializeJson(ctx, filePath));
    }

    private static NeuralNetLayerParametrization[] deserializeJson(Context ctx, String filePath) throws Exception {
        JSONParser parser = new JSONParser();

        //Read the model from the app assets
        InputStream is = ctx.getAssets().open(filePath);
        Reader reader = new InputStreamReader(is);

        JSONObject jsonObject;
        // The finally block closes the reader, and with it the asset stream, even when parsing
        // fails.
        try {
            jsonObject = (JSONObject) parser.parse(reader);
        } finally {
            reader.close();
        }

        // A missing key makes get return null, so the iterator call below fails with a
        // NullPointerException; an empty array gives a network with no layers.
        JSONArray jsonLayersParams = (JSONArray) jsonObject.get("layersParametrizations");

        Iterator iterator = jsonLayersParams.iterator();

        ArrayList<NeuralNetLayerParametrization> parametrizationList = new ArrayList<NeuralNetLayerParametrization>();

        while (iterator.hasNext()){
            //Single layer
            JSONObject jsonLayer = (JSONObject)iterator.next();

            String activationFunction = (String)jsonLayer.get("activationFunction");

            //Offsets
            ArrayList<Double> offsetList = new ArrayList<Double>();
            JSONArray jsonOffsetList = (JSONArray) jsonLayer.get("offsets");
            Iterator offsetsIterator = jsonOffsetList.iterator();

            while (offsetsIterator.hasNext()) {
                // json-simple returns whole numbers as Long and others as Double, so going through
                // Number lets a value such as 1 load as 1.0.
                offsetList.add(((Number) offsetsIterator.next()).doubleValue());
            }

            //Weights
            Iterator weightsIterator = ((JSONArray)jsonLayer.get("weights")).iterator();
            ArrayList<Double[]> weightsList = new ArrayList<Double[]>();

            while (weightsIterator.hasNext()){
                // Each inner array becomes one weight row; row lengths are not checked here, so a
                // mismatch only surfaces later in IA.arraySum.
                Iterator weightsInnerIterator = ((JSONArray)weightsIterator.next()).iterator();
                ArrayList<Double> weightsListInner = new ArrayList<Double>();
                while (weightsInnerIterator.hasNext()){
                    weightsListInner.add(((Number)weightsInnerIterator.next()).doubleValue());
                }

                weightsList.add(weightsListInner.toArray(new Double[0]));
            }

            NeuralNetLayerParametrization layer = new NeuralNetLayerParametrization(
                    activationFunction,
                    offsetList.toArray(new Double[0]),
                    weightsList.toArray(new Double[0][0])
            );

            parametrizationList.add(layer);
        }

        // List order is kept, so the returned array matches the layer order in the file.
        return parametrizationList.toArray(new NeuralNetLayerParametrization[0]);
    }
}
