/*
 * Keeps the state of a burst gauge and of a pool of flying particles. load reads the gauge from a
 * DataReader and advance raises its progress. draw shows the gauge only while count is positive: a
 * partial fill while progress is below total, otherwise a full bar with a flickering highlight,
 * plus every active particle. spawn takes a particle from pool or makes one and puts it in active.
 * allFinished is called once per frame to move particles toward a fixed point and reports when all
 * have arrived. recycle then moves every active particle back into pool.
 */
package com.solnonia.arena2;

import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.Oscillator;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

import java.util.ArrayList;
import java.util.List;

// 爆发特效，控制爆发条渲染和粒子动画
public final class Burst {

    // 粒子特效帧ID
    static final int[] frameIds = {4971, 4584, 3798, 3254};
    // 闪烁透明度生成器
    private static final Oscillator randomizer = new Oscillator();

    // 粒子对象池
    List pool = new ArrayList();
    // 活跃粒子列表
    List active = new ArrayList();
    // 爆发总阈值
    int total = 0;
    // 当前进度值
    int progress = 0;
    // 计数（>0=激活）
    int count = 0;
    // 爆发条上下跳动偏移
    int bobOffset = 0;
    // 爆发条跳动方向标记
    boolean bobUp = false;

    // 空的静态钩子
    static void prepare() {}

    // 发射爆发粒子到指定位置
    public final void spawn(int x, int y) {
        Particle particle;
        // Reuses the pool's last particle when one exists, because removing from the tail shifts
        // no elements; a new Particle is created only when the pool is empty.
        if (pool.size() > 0) {
            particle = (Particle) pool.remove(pool.size() - 1);
        } else {
            particle = new Particle(this);
        }

        particle.x = x;
        particle.y = y;
        active.add(particle);
    }

    // 从战斗数据加载爆发状态
    final void load(DataReader reader) {
        // A count of -1 means the stream holds no progress or total values, so those two reads are
        // skipped to keep the reader aligned for whatever follows.
        count = reader.readInt();
        if (count != -1) {
            progress = reader.readInt();
            total = reader.readInt();
        }
    }

    // 渲染爆发指示器和粒子动画
    public final void draw(Renderer renderer) {
        // 激活时绘制爆发条和粒子特效
        if (count > 0) {
            int centerX = EngineDispatcher.getScreenWidth() / 2 - 36;

            // 进度未满时绘制填充和边框
            if (progress < total) {
                // 绘制填充部分（按比例裁剪）
                SpriteImage bar = ImageCache.load(2379);
                // The division is integer and happens before the float conversion, so progress 30
                // and total 60 give exactly 25. While progress is below total the ratio stays
                // within 0 to 49.
                float ratio = progress * 50 / total;
                // The source offset 50 - ratio and height ratio take the bottom slice of the
                // 50-pixel bar. The target y of 94 - ratio keeps that slice's bottom edge in place
                // as the fill grows, shifted by bobOffset.
                renderer.drawBitmapScaled(bar.getBitmap(), (float) (centerX + 14), (float) (94 - (int) ratio + bobOffset), 0, 50 - (int) ratio, 50, (int) ratio);
                // 绘制边框
                ImageCache.load(4474).drawFrame(renderer, centerX, bobOffset + 5, 0);
            } else {
                // 进度已满（满条），绘制满条和闪烁效果
                // 绘制满的条
                ImageCache.load(2379).drawFrame(renderer, centerX + 14, bobOffset + 44, 0);
                // 绘制框架
                ImageCache.load(4474).drawFrame(renderer, centerX, bobOffset + 5, 0);
                // 绘制闪烁高光
                int previousStroke = renderer.getStrokeWidth();
                renderer.setStrokeWidth(randomizer.advance(10));
                ImageCache.load(2871).drawFrame(renderer, centerX - 11, bobOffset + 18, 0);
                renderer.setStrokeWidth(previousStroke);
            }

            // 周期性更新上下跳动
            if (Platform.getViewHeight() % 3 == 0) {
                // The offset moves by one each time and reverses only after passing ±2, so it
                // swings between -3 and 3.
                if (bobUp) {
                    bobOffset--;
                    if (bobOffset < -2) bobUp = false;
                } else {
                    bobOffset++;
                    if (bobOffset > 2) bobUp = true;
                }
            }

            // 绘制粒子
            for (int i = 0; i < active.size(); i++) {
                Particle particle = (Particle) active.get(i);
                // The particle's frame indexes frameIds, so it must stay below that array's
                // length.
                SpriteImage image = ImageCache.load(frameIds[particle.frame]);
                image.drawFrame(renderer, particle.x - image.getImageWidth() / 2, particle.y - image.getImageHeight(), 0);
                // Each draw advances the frame by the CampMatcher.random(3) result, and the check
                // below sends it back to 0 once it passes the last of the four ids.
                particle.frame += CampMatcher.random(3);
                if (particle.frame >= frameIds.length) {
                    particle.frame = 0;
                }
            }
        }
    }

    // 查询是否激活
    final boolean isActive() {
        return count > 0;
    }

    // 重置计数并释放图像资源
    final void reset() {
        // A count of 0 makes isActive false and stops draw from showing the gauge and the
        // particles.
        count = 0;
        for (int i = 0; i < frameIds.length; i++) {
            int[] ids = frameIds;
            ImageCache.release();
        }
    }

    // 回收所有粒子到对象池
    final void recycle() {
        for (int i = 0; i < active.size(); i++) {
            Particle particle = (Particle) active.get(i);
            // State goes back to 0 so that allFinished computes new flight steps when the particle
            // is spawned again.
            particle.state = 0;
            pool.add(particle);
        }
        active.clear();
    }

    // 检查所有粒子是否飞到目标位置
    final boolean allFinished() {
        // Starts as true, so an empty active list counts as finished. It becomes false as soon as
        // any particle has not reached state 2 on this call.
        boolean allDone = true;

        for (int i = 0; i < active.size(); i++) {
            Particle particle = (Particle) active.get(i);
            boolean done = false;

            if (particle.state == 0) {
                // 初始状态
                particle.state = 1;
                // 计算飞向目标的速度
                int max = Math.max(particle.y - 87, particle.x - EngineDispatcher.getLoadingX());
                // Dividing the larger distance by 10 gives roughly ten steps per flight. A
                // particle at (200, 187) with loading x 40 has dy 100 and dx 160, so the divisor
                // is 16, stepY 100/16 = 6 and stepX 160/16 = 10, each plus the session id.
                int divisor = max / 10;
                // Keeps the divisor at 1 when both distances are under 10, so the division above
                // cannot divide by zero.
                if (divisor == 0) divisor = 1;
                particle.stepY = (particle.y - 87) / divisor + Platform.getSessionId();
                particle.stepX = (particle.x - EngineDispatcher.getLoadingX()) / divisor + Platform.getSessionId();
                particle.floatX = particle.x;
                particle.floatY = particle.y;
                if (particle.state == 2) done = true;
            } else if (particle.state == 1) {
                // 飞向目标中
                particle.floatX -= particle.stepX;
                // The float copies carry the position, and x and y get the truncated values used
                // by draw.
                particle.x = (int) particle.floatX;
                particle.floatY -= particle.stepY;
                particle.y = (int) particle.floatY;
                // 到达目标位置
                if (particle.x <= EngineDispatcher.getLoadingX() || particle.y <= 80) {
                    // State 2 makes later calls count this particle as done without moving it
                    // again.
                    particle.state = 2;
                    done = true;
                } else if (particle.state == 2) {
                    done = true;
                }
            } else {
                // 已完成
                if (particle.state == 2) done = true;
            }

            if (!done) {
                allDone = false;
            }
        }

        return allDone;
    }

    // 推进爆发进度
    public final void advance() {
        // Progress grows by count on each call. Whenever progress reaches total, total is raised
        // to match, so progress never ends above total and draw switches to the full-bar branch.
        progress += count;
        if (total <= progress) {
            total = progress;
        }
    }
}
