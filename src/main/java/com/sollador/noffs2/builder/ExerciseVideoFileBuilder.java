package com.sollador.noffs2.builder;

/**
 * Builds one row per exercise video: the label is the exercise id (first column) and the extra
 * the video file name (second column), read as CardioCircuitBuilder reads its pairs.
 */
public class ExerciseVideoFileBuilder extends CardioCircuitBuilder {
}
