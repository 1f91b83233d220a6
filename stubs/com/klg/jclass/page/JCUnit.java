/* Stand-in for the page-layout library's units and measures. */
package com.klg.jclass.page;

public final class JCUnit {
    public static final JCUnit POINTS = new JCUnit(1.0);
    public static final JCUnit INCHES = new JCUnit(72.0);

    private final double points;

    private JCUnit(double points) {
        this.points = points;
    }

    public static Measure[] doublesToMeasures(JCUnit unit, double[] values) {
        Measure[] measures = new Measure[values.length];
        for (int i = 0; i < values.length; i++) {
            measures[i] = new Measure(unit, values[i]);
        }
        return measures;
    }

    /** A length in a unit. */
    public static class Measure {
        private final JCUnit unit;
        private final double value;

        public Measure(JCUnit unit, double value) {
            this.unit = unit;
            this.value = value;
        }

        public double getAs(JCUnit other) {
            return value * unit.points / other.points;
        }
    }
}
