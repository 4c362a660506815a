// Stand-in for the Blu-ray player's BD-J platform: hands out the one title context.
package javax.tv.service.selection;

import javax.tv.xlet.XletContext;
import org.bluray.ti.selection.TitleContext;

public class ServiceContextFactory {
  private static final ServiceContextFactory instance = new ServiceContextFactory();
  private final TitleContext context = new TitleContext();

  public static ServiceContextFactory getInstance() {
    return instance;
  }

  public ServiceContext getServiceContext(XletContext xletContext) {
    // Ignores the xlet context; JavaTV returns that xlet's own.
    return context;
  }
}
