/*
 * Stand-in for the managed server's BMC: its virtual media (NetFn 3Ch, netFnLun byte F0h), as
 * IPMIRaritanOEMCommand sends it, built into oem.so with oem.c (see there):
 *   50h get virtual media status, data[0] device (1, 2; 0 asks the device count only): device
 *       count 2, status bits 0, device status (0 empty, 3 drive redirection active), and for an
 *       active device its size (4 bytes, LSB first), size unit (1 = KB), access (0 read-only,
 *       1 writable) and source (the client's address)
 *   51h close virtual media session, data[0] device: ends the device's drive redirection
 * The drive-redirection server (stubs/drvredir) writes the state of each connected drive to
 * $BMC_RUN/<instance name>/vmedia<device>, one line "<device status> <size> <unit> <access>
 * <source>", and removes it when the connection ends; 51h removes it, and the server then ends the
 * connection. No file: the device is empty.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <OpenIPMI/serv.h>
#include <OpenIPMI/mcserv.h>

static char vm_dir[256];

/* The device's state file; 0 for a device other than 1 or 2 (CC C9h answered). */
static int
vm_file(msg_t *msg, unsigned char *rdata, unsigned int *rdata_len, char *path, size_t size)
{
    if (msg->len < 1 || msg->data[0] > 2) {
        rdata[0] = msg->len < 1 ? 0xC7 : 0xC9;
        *rdata_len = 1;
        return 0;
    }
    snprintf(path, size, "%s/vmedia%d", vm_dir, msg->data[0]);
    return 1;
}

static void
vm_status(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
          unsigned int *rdata_len, void *cb_data)
{
    char path[300], source[27] = "";
    unsigned int status = 0, size = 0, unit = 0, access = 0;
    FILE *f;

    if (!vm_file(msg, rdata, rdata_len, path, sizeof(path)))
        return;
    rdata[0] = 0;
    rdata[1] = 2;
    *rdata_len = 2;
    if (msg->data[0] == 0)
        return;
    f = fopen(path, "r");
    if (f) {
        if (fscanf(f, "%u %u %u %u %26s", &status, &size, &unit, &access, source) < 4)
            status = 0;
        fclose(f);
    }
    rdata[2] = 0;
    rdata[3] = status;
    *rdata_len = 4;
    if (status == 0)
        return;
    rdata[4] = size;
    rdata[5] = size >> 8;
    rdata[6] = size >> 16;
    rdata[7] = size >> 24;
    rdata[8] = unit;
    rdata[9] = access;
    memcpy(rdata + 10, source, strlen(source));
    *rdata_len = 10 + strlen(source);
}

static void
vm_close(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
         unsigned int *rdata_len, void *cb_data)
{
    char path[300];

    if (!vm_file(msg, rdata, rdata_len, path, sizeof(path)))
        return;
    unlink(path);
    rdata[0] = 0;
    *rdata_len = 1;
}

int
vmedia_init(sys_data_t *sys, const char *options)
{
    const char *run = getenv("BMC_RUN"), *p = options ? strstr(options, "name=") : NULL;
    char name[64] = "";
    int rv = 0;

    if (p)
        sscanf(p + 5, "%63s", name);
    snprintf(vm_dir, sizeof(vm_dir), "%s/%s", run ? run : "/tmp/bmc-stub", name);
    rv |= ipmi_emu_register_cmd_handler(0x3C, 0x50, vm_status, NULL);
    rv |= ipmi_emu_register_cmd_handler(0x3C, 0x51, vm_close, NULL);
    return rv;
}
