package com.selnera.ejemplo.DeepLearning;

/**
 * One dense layer of the model: its activation name, one offset per output and one weight row
 * per input.
 */
public class NeuralNetLayerParametrization {
    public String activationFunction;
    public Double[] offsets;
    public Double[][] weights;

    /**
     * The arrays are stored as passed, not copied. Boxed Double entries may be null.
     */
    public NeuralNetLayerParametrization(String activationFunction, Double[] offsets, Double[][] weights) {
        this.activationFunction = activationFunction;
        this.offsets = offsets;
        this.weights = weights;
    }
}
