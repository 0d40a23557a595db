package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import rng.RandomSource;
import util.StringUtils;

public final class ThreadLocalRandomProvider extends RandomSource {
   @Override
   public final Random getRandom() {
      // Fetched on every call because a ThreadLocalRandom belongs to the calling thread and is not
      // to be shared across threads.
      ThreadLocalRandom random = ThreadLocalRandom.current();
      StringUtils.checkExpressionNotNull(random, "current()");
      return random;
   }
}
