/*
 * Runs a stored fully connected network forward on a flat input vector. computePredictions applies
 * the layers of the NeuralNetParametrization from the constructor in array order; each layer's
 * output becomes the next layer's input.
 */
package com.selnera.ejemplo.DeepLearning;

public class IA {
    private NeuralNetParametrization nnp;

    public IA(NeuralNetParametrization pNnp) {
        nnp = pNnp;
    }

    /**
     * Adds element by element into a new array, so neither argument changes; unequal lengths
     * throw, which is how mismatched offset and weight-row sizes show up in computePredictions.
     */
    public Double[] arraySum(Double[] a, Double[] b) throws Exception {
        if (a.length != b.length){
            throw new Exception("Incompatible array lengths : " +
                    a.length + " " + b.length);
        }

        Double[] output = new Double[a.length];

        for (int i = 0; i < a.length; i++){
            output[i] = a[i] + b[i];
        }

        return output;
    }

    public Double[] arrayMultiply(Double[] a, Double[] b) throws Exception {
        if (a.length != b.length){
            throw new Exception("Incompatible array lengths : " +
                    a.length + " " + b.length);
        }

        Double[] output = new Double[a.length];

        for (int i = 0; i < a.length; i++){
            output[i] = a[i] * b[i];
        }

        return output;
    }

    public Double[] arrayMultiply(Double[] a, Double b)  {
        Double[] output = new Double[a.length];

        for (int i = 0; i < a.length; i++){
            output[i] = a[i] * b;
        }

        return output;
    }

    /**
     * Clamps negatives to zero, e.g. [-1, 2] becomes [0, 2].
     */
    private Double[] relu(Double[] x){
        Double[] output = new Double[x.length];

        for (Integer i = 0; i < output.length; i++){
            output[i] = Math.max(x[i], 0.0);
        }

        return output;
    }

    /**
     * Exponentiates and divides by the total so outputs sum to 1, e.g. [0, ln 3] gives 1 and 3,
     * sum 4, so [0.25, 0.75].
     */
    private Double[] softmax(Double[] x) {
        Double expSum = 0.0;
        Double[] output = new Double[x.length];

        for (Integer i = 0; i < output.length; i++){
            output[i] = Math.exp(x[i]);
            expSum += output[i];
        }

        for (Integer i = 0; i < output.length; i++){
            output[i] = output[i] / expSum;
        }

        return output;
    }

    public Double[] computePredictions(Double[] entries) throws Exception {
        Double[] feedForward = entries;

        for (NeuralNetLayerParametrization layerParameters : nnp.layersParametrizations) {
            // weights[i] is the row for input i and must match the offsets in length. Example:
            // offsets [0.1, 0.2], input [1, 2], weights [[1, 0], [0, 1]] give [1.1, 2.2].
            Double[] aux = layerParameters.offsets;

            for (int i = 0; i < feedForward.length; i++)
                aux = arraySum(aux,
                        arrayMultiply(layerParameters.weights[i], feedForward[i]));

            switch (layerParameters.activationFunction) {
                case "relu":
                    feedForward = relu(aux);
                    break;
                case "softmax":
                    feedForward = softmax(aux);
                    break;
                default:
                    break;
            }
        }

        return feedForward;
    }
}
