/*
 * Combines three sub-scores into a weighted average, totalScore.
 */
package cn.lorriren.cv.domain.people.entity;

public class Score {
    public float faceScore;
    public float qualityScore;
    public float sharpnessScore;
    public float totalScore;

    public static Score create(float faceScore, float qualityScore, float sharpnessScore) {
        Score score = new Score();
        score.faceScore = faceScore;
        score.qualityScore = qualityScore;
        score.sharpnessScore = sharpnessScore;
        // The weighted sum is divided by the sum of its weights, 1.01 or 1.11. For example, face
        // 0.5, quality 0.8 and sharpness 20 give (0.05+0.8+0.2)/1.11 ≈ 0.946. A face score below
        // 1e-9 drops out along with its weight.
        if (faceScore < 1e-9F) {
            score.totalScore = (float) ((qualityScore * 1.0 + sharpnessScore * 0.01) / 1.01);
        } else {
            score.totalScore = (float) ((faceScore * 0.1 + qualityScore * 1.0 + sharpnessScore * 0.01) / 1.11);
        }
        return score;
    }
}
